/*
 * Wraps a Spinner whose items come from a string array through a LabelAdapter, and exposes the
 * selection by position and by text. populate builds the adapter from the given item layout and
 * the drop-down layout held in dropDownRes. It then clears suppressSelection 300 ms later on the
 * UI thread.
 */
package com.miladex.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import app.cybrook.trackview.R;

import butterknife.BindView;

public class LabelSpinner extends FrameLayout {
    protected int itemLayoutRes;
    protected int dropDownRes;

    private boolean suppressSelection;

    @BindView(R.id.spinner)
    Spinner _spinner;

    private ArrayAdapter<String> adapter;

    /**
     * Null items leave the current adapter in place.
     */
    public void populate(String[] items, int itemLayoutRes) {
        if (items == null) return;
        adapter = new LabelAdapter(getContext(), itemLayoutRes, items);
        adapter.setDropDownViewResource(dropDownRes);
        _spinner.setAdapter(adapter);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressSelection = false;
            }
        }, 300);
    }

    public int getSelection() {
        // Returns Spinner's invalid position (-1) when nothing is selected.
        return _spinner.getSelectedItemPosition();
    }

    public String getSelectionName() {
        // Returns null when nothing is selected; the cast holds because the adapter holds Strings.
        return (String) _spinner.getSelectedItem();
    }

    public void setListener(SelectionListener listener) {
        throw null;
    }

    public void setSelection(int selection) {
        _spinner.setSelection(selection);
    }

    /**
     * Reuses the stored itemLayoutRes as the item layout.
     */
    public void setSpinner(String[] items) {
        populate(items, itemLayoutRes);
    }

    public void setSpinnerBgRes(int resDropDown) {
        _spinner.setBackgroundResource(resDropDown);
    }

    public void setLabel(int resLabel) {
    }

    public void setLabel(String label) {
    }

    protected LabelSpinner() {
        super(null);
    }

    /**
     * Both callbacks are empty; subclass this and override onItemSelected to react to picks.
     */
    public static class SelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
