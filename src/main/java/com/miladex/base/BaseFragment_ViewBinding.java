package com.miladex.base;

import android.view.View;

import butterknife.Unbinder;

/**
 * The base fragment binds no views of its own; the fragments' bindings do.
 */
public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
