/*
 * Reuses all of CommonDialog's behaviour with a different layout, which must keep the same view
 * ids.
 */
package com.dalvotix.songengine.widget;

import com.karaoke.boomsing.R;

/**
 * 耳机检测 dialog
 */
public class HeadphonesTipDialog extends CommonDialog {

    @Override
    public int getLayoutId() {
        return R.layout.headphones_tip_dialog;
    }


}
