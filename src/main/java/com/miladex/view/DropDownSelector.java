package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import app.cybrook.trackview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter selector: shows the selected item's name (layout selectedLayoutRes, set by subclasses
 * in initLayout) and, on a tap, a drop-down list of the items. Picking an item selects it and tells
 * the listener; setSelection does not.
 */
public class DropDownSelector extends FrameLayout {

    /** Told when the user picks an item. */
    public static class SelectionListener {
        public void onSelectionChanged(int position) {
        }
    }

    protected int selectedLayoutRes = R.layout.view_message_left_dropdown_item;

    private final List<String> items = new ArrayList<>();
    private int selection = 0;
    private SelectionListener listener;
    private TextView selectedTv;
    private ListPopupWindow popup;

    public DropDownSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public void initLayout() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(selectedLayoutRes, this, true);
        selectedTv = findViewById(R.id.dropdown_selected_tv);
        setOnClickListener(v -> showDropDown());
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /** Each item shows as its text (String.valueOf). */
    public void setDropDown(List<?> dropDownItems) {
        items.clear();
        for (Object item : dropDownItems) {
            items.add(String.valueOf(item));
        }
        if (selection >= items.size()) {
            selection = 0;
        }
        updateSelectedText();
    }

    public void setSelection(int position) {
        selection = position;
        updateSelectedText();
    }

    public int getSelection() {
        return selection;
    }

    public String getSelectionName() {
        return selection >= 0 && selection < items.size() ? items.get(selection) : null;
    }

    /** The user's pick in the drop-down list. */
    public void selectItem(int position) {
        setSelection(position);
        if (popup != null) {
            popup.dismiss();
        }
        if (listener != null) {
            listener.onSelectionChanged(position);
        }
    }

    void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener((parent, view, position, id) -> selectItem(position));
        popup.show();
    }

    private void updateSelectedText() {
        if (selectedTv != null) {
            selectedTv.setText(getSelectionName());
        }
    }
}
