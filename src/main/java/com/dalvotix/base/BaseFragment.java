package com.dalvotix.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * Both overrides only call through to the superclass.
     */
    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
    }

    @Override
    public void A() {
        super.A();
    }
}
