package com.miladex.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments. A subclass sets layoutId in onCreate; onCreateView inflates it and
 * binds the ButterKnife fields, onDestroyView unbinds them. refreshUi and updateViews are the
 * subclasses' own steps.
 */
public class BaseFragment extends Fragment {

    /** The fragment's layout; set by the subclass before its view is created. */
    protected int layoutId;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == 0)
            return null;
        View view = inflater.inflate(layoutId, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /** The view is bound: the subclass fills it (refreshUi). */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** The activity the fragment is attached to (null once detached). */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The context of the host (null once detached). */
    public Context getHostContext() {
        return getContext();
    }

    protected void refreshUi() {
    }

    protected void updateViews() {
    }
}
