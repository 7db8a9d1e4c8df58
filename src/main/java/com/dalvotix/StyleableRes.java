/*
 * Groups the attribute-id arrays that custom views pass to obtainStyledAttributes, one public int
 * array per view, inside a nested holder that cannot be instantiated. A position in an array is
 * the index the view reads from the resulting TypedArray, so an array and the view code that reads
 * it must change together.
 */
package com.dalvotix;

import com.karaoke.boomsing.R;

/**
 * Attribute arrays of the app's custom views, for obtainStyledAttributes. Each array lists the
 * view's attributes in the index order that the view reads them in (see res/values/attrs.xml, which
 * declares them in that order, so each array is also sorted by attribute id as obtainStyledAttributes
 * needs).
 */
public final class StyleableRes {

    /**
     * The private constructor keeps the class a pure namespace, so nothing can create an instance.
     */
    private StyleableRes() {
    }

    /**
     * Holds only static arrays, and its private constructor blocks instantiation in the same way
     * as the outer class.
     */
    public static final class StyleableAttrs {

        private StyleableAttrs() {
        }

        /**
         * The position in the array is the TypedArray index: borderSides is index 0,
         * borderLineWidth is 1, and borderTopColor is 6, the last of seven entries. Inserting an
         * attribute in the middle shifts every later index that the view reads.
         */
        public static final int[] BorderTextView = {
                R.attr.borderSides, R.attr.borderLineWidth, R.attr.borderBottomColor, R.attr.borderLeftColor,
                R.attr.borderRightColor, R.attr.borderShown, R.attr.borderTopColor
        };
        /**
         * A single-entry array like this gives a TypedArray whose only index is 0.
         */
        public static final int[] ButtonFollow = {R.attr.followDefaultIcon};
        /**
         * There are five entries, so valid indices run from 0 to 4, with checkTextSize at 4.
         */
        public static final int[] CheckIcon = {
                R.attr.checkUseStateColor, R.attr.checkIcon, R.attr.checkText, R.attr.checkTextColor,
                R.attr.checkTextSize
        };
        public static final int[] CircleProgressCover = {
                R.attr.coverTrackColor, R.attr.coverDotColor, R.attr.coverDotRadius, R.attr.coverProgress,
                R.attr.coverProgressColor, R.attr.coverTrackWidth
        };
        public static final int[] CustomActionBar = {R.attr.customBarBackIcon, R.attr.customBarTitle};
        public static final int[] DelayProgress = {R.attr.delayFillColor, R.attr.delayStrokeColor};
        public static final int[] EditTextWithDel = {
                R.attr.editRequired, R.attr.editType, R.attr.editHint, R.attr.editNoBorder
        };
        public static final int[] EffectIcon = {
                R.attr.effectUseStateColor, R.attr.effectUnselectedIcon, R.attr.effectSelectedIcon,
                R.attr.effectText, R.attr.effectTextColor, R.attr.effectTextSize
        };
        public static final int[] EasyStatusView = {R.attr.esvEmptyView};
        public static final int[] EqualizerView = {R.attr.equalizerDuration, R.attr.equalizerColor};
        /**
         * This is the longest array, with eleven entries: indexerTopOffset is index 0 and
         * indexerRightPadding is index 10.
         */
        public static final int[] FancyIndexer = {
                R.attr.indexerTopOffset, R.attr.indexerNormalColor, R.attr.indexerSelectedColor,
                R.attr.indexerScrollRange, R.attr.indexerPointCount, R.attr.indexerCurveHeight,
                R.attr.indexerMaxTextSize, R.attr.indexerMinTextSize, R.attr.indexerHintColor,
                R.attr.indexerIndexHeight, R.attr.indexerRightPadding
        };
        /**
         * There are eight entries, and lyricText sits at index 5, right after lyricHighlightColor.
         */
        public static final int[] LyricTextView = {
                R.attr.lyricEnabledColor, R.attr.lyricDisabledColor, R.attr.lyricHeightRatio,
                R.attr.lyricPostIndex, R.attr.lyricHighlightColor, R.attr.lyricText,
                R.attr.lyricTextSizeRatio, R.attr.lyricWidthRatio
        };
        public static final int[] PercentSizeEditText = {R.attr.editPaddingPercent, R.attr.editSizePercent};
        public static final int[] PercentSizeTextView = {R.attr.percentTextSize};
        public static final int[] SheetParams = {R.attr.sheetTextColor, R.attr.sheetTextSize};
        public static final int[] SingButton = {R.attr.singText, R.attr.singButtonStyle};
        /**
         * There are eight entries; dotsCount is index 0 and dotsWidthRatio is index 7.
         */
        public static final int[] SongCountDownDots = {
                R.attr.dotsCount, R.attr.dotsPostIndex, R.attr.dotsSizeRatio, R.attr.dotsReversed,
                R.attr.dotsColor, R.attr.dotsBarColor, R.attr.dotsHeightRatio, R.attr.dotsWidthRatio
        };
        public static final int[] SongVolumeController = {R.attr.volumeTitle};
        public static final int[] StatusBarView = {R.attr.statusBarViewColor};
        public static final int[] TitleLineDivider = {R.attr.dividerTitle};
        public static final int[] TopBar = {R.attr.topBarShowStatusBar};
    }
}
