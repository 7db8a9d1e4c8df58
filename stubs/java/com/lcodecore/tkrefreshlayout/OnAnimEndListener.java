package com.lcodecore.tkrefreshlayout;

/** Stand-in (library not served): told when a header's finish animation is over. */
public interface OnAnimEndListener {
    void onAnimEnd();
}
