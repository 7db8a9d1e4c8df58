/*
 * Base for login fragments that own a presenter. onCreate builds the presenter through the
 * subclass's createPresenter and attaches this fragment as its view, and onDestroy detaches it. A
 * null presenter skips both steps. The cast to V assumes the subclass implements the presenter's
 * view type.
 */
package com.telnovel.tudcsdk.login;

import android.os.Bundle;

import com.telnovel.tudcsdk.fragment.BaseFragment;
import com.telnovel.tudcsdk.login.presenter.BasePresenter;

public abstract class BaseLoginFragment<V,T extends BasePresenter<V>> extends BaseFragment {
    protected T presenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.setView((V) this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.clearView();
        }
    }
    abstract protected T createPresenter();
}
