package com.telnovel.tudcsdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Both overrides only delegate to the superclass.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void A() {
        super.A();
    }

    public abstract boolean checkReady();
}
