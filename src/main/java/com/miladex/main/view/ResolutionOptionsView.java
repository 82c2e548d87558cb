/*
 * A ScrollView holding a bound RadioGroup whose setSelected override saves the checked option's
 * position through ResolutionOptions.
 */
package com.miladex.main.view;

import android.widget.RadioGroup;
import android.widget.ScrollView;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.ResolutionOptions;

public class ResolutionOptionsView extends ScrollView {
    @BindView(R.id.res_group) RadioGroup _group;

    @Override
    public void setSelected(boolean selected) {
        // Finds the child index of the checked button, so the third child gives 2; when no child
        // id matches, the loop ends at children and the index falls back to 0.
        int checkedId = _group.getCheckedRadioButtonId();
        int children = _group.getChildCount();
        int i = 0;
        for (; i < children; i++) {
            if (_group.getChildAt(i).getId() == checkedId) {
                break;
            }
        }

        if (i >= children) {
            i = 0;
        }
        ResolutionOptions.setResolutionOption(i, selected);
    }

    protected ResolutionOptionsView() {
        super(null);
    }
}
