/*
 * Abstract support-library Fragment base: its lifecycle overrides only call super, and each
 * subclass must report through checkReady whether it is ready.
 */
package com.telnovel.tudcsdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract boolean checkReady();
}
