/*
 * Keeps the view behind a WeakReference, so the presenter does not keep it alive. getView returns
 * null once the view is cleared or collected, so callers check before use.
 */
package com.telnovel.tudcsdk.login.presenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {

    protected Reference<T> viewRef;

    public void setView(T view){
        viewRef = new WeakReference<T>(view);
    }

    public  void clearView(){
        if(viewRef != null){
            viewRef.clear();
            viewRef = null;
        }
    }

    protected boolean isViewAttached(){
        return viewRef != null && viewRef.get() != null;
    }

    protected T getView(){
       return viewRef == null ? null : viewRef.get();
    }
}
