/*
 * Lists the slide transitions, each pairing its timing with the SlideTransition that builds its
 * draw items. Every constant uses 2000 ms to come in and 2000 ms to hold, so each slide takes 4000
 * ms of SlideSession's timeline. Each handler is created once with its constant and shared by
 * every image that uses that effect.
 */
package com.midenix.videoengine.session.bean;

import com.midenix.videoengine.session.bean.transition.MaskTransition;
import com.midenix.videoengine.session.bean.transition.SlideDownTransition;
import com.midenix.videoengine.session.bean.transition.SlideLeftTransition;
import com.midenix.videoengine.session.bean.transition.SlideRightTransition;
import com.midenix.videoengine.session.bean.transition.SlideTransition;
import com.midenix.videoengine.session.bean.transition.SlideUpTransition;
import com.midenix.videoengine.session.bean.transition.SpinOutTransition;
import com.midenix.videoengine.session.bean.transition.SpinZoomTransition;
import com.midenix.videoengine.session.bean.transition.ZoomTransition;

public enum SlideEffect {

    rotateScaleOut(2000, 2000, false, new SpinOutTransition()),

    rotateScaleIn(2000, 2000, true, new SpinZoomTransition()),

    scaleFadeOut(2000, 2000, false, new ZoomTransition()),

    leftMoveIn(2000, 2000, true, new SlideLeftTransition()),

    rightMoveIn(2000, 2000, true, new SlideRightTransition()),

    topMoveIn(2000, 2000, true, new SlideUpTransition()),

    bottomMoveIn(2000, 2000, true, new SlideDownTransition()),

    blockBreakOut(2000, 2000, false, new MaskTransition());

    public long inTime;

    public long holdTime;

    public boolean currentOnTop;

    public SlideTransition effectHandler;

    SlideEffect(long inTime, long holdTime, boolean currentOnTop, SlideTransition effectHandler) {
        this.inTime = inTime;
        this.holdTime = holdTime;
        this.currentOnTop = currentOnTop;
        this.effectHandler = effectHandler;
    }
}
