/*
 * Supplies the main screen's tabbed pager with four pages, along with their icons and titles.
 * Titles come from a string-array resource that is loaded once when the adapter is constructed.
 * Icons come from a fixed drawable table, except on the second tab, where the icon can switch to a
 * badge variant depending on two stored preference flags. Each getItem call builds a new fragment
 * for its position.
 */
package com.miladex.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cybrook.trackview.R;

import com.astuetz.PagerSlidingTabStrip;
import com.miladex.base.AppConfig;
import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.main.devices.DevicesFragment;
import com.miladex.main.me.MeFragment;
import com.miladex.main.message.MessageFragment;
import com.miladex.storage.RecordingFragment;

public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    public static final boolean DEBUG_ENABLED = AppConfig.isDebugMode;

    /**
     * getCount returns this value, so it bounds the positions passed to getPageIconResId, getPageTitle and
     * getItem.
     */
    private static int TAB_COUNT = 4;

    private static final int[] TAB_ICONS = {
            R.drawable.ic_home_selectable,
            R.drawable.ic_tab_recording_selectable,
            R.drawable.ic_tab_message_selectable,
            R.drawable.ic_tab_me_selectable,
            R.drawable.ic_buzz_btn
    };

    private String tabTitles[];

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        initTabTitles();
    }

    private void initTabTitles() {
        tabTitles = TrackViewApp.getAppResources().getStringArray(R.array.tabtitle_array);
    }

    @Override
    public int getPageIconResId(int position) {
        // Position 1 is the recording tab. Its badge icon is shown while the first-TLR flag is set
        // and the recording tab has not yet been clicked. Once either condition changes, the plain
        // icon from TAB_ICONS is used.
        if(AppPrefs.isFirstTlr() && !AppPrefs.isRecordingTabClicked() && position == 1) {
            return R.drawable.ic_tab_recording_badge_selectable;
        }
        return TAB_ICONS[position];
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the title array when that array is shorter than the
        // tab count. For example, with 3 titles, position 3 uses title 0.
        return tabTitles[position % tabTitles.length];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DevicesFragment();
            case 1:
                return new RecordingFragment();
            case 2:
                return new MessageFragment();
            case 3:
                return new MeFragment();
        }
        // Any position outside 0–3 yields null.
        return null;
    }
}
