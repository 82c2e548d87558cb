/*
 * Shows the stored messages in a list with two dropdown filters, one by type and one by device,
 * and can delete them all. Loads run in LoadMessagesTask off the main thread and take a type key
 * and a nickname, where null means no filter. The selector listeners pass the current choices,
 * while ReloadTask loads everything and then rebuilds both dropdowns. The event listener stays
 * registered from onCreate to onDestroy, outliving the views, so view work first checks that
 * _listVw is still bound. The list and both dropdowns read from VieApplication.daoHelper, and
 * nothing loads when it is null.
 */
package com.miladex.main.message;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.AlarmTypes;
import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.main.MainActivity;
import com.miladex.model.DaoHelper;
import com.miladex.model.Message;
import com.miladex.main.view.FooterView;
import com.miladex.ui.EmptyView;
import com.miladex.view.DropDownSelector;
import com.miladex.view.LeftDropDownSelector;
import com.miladex.view.RightDropDownSelector;

import events.ClearMessagesEvent;
import events.EventBus;
import events.MessagesChangedEvent;

import java.util.ArrayList;
import java.util.List;

import dialogs.AlertDialogBuilder;

import app.navigation.DialogFactory;
import app.navigation.ViewUtils;

public class MessageFragment extends BaseFragment {
    @BindView(R.id.listview) ListView _listVw;
    @BindView(R.id.type_selector) LeftDropDownSelector _typeSpinner;
    @BindView(R.id.device_selector) RightDropDownSelector _deviceSpinner;
    @BindView(R.id.empty_vw) EmptyView _emptyVw;

    private MessageAdapter adapter;
    private VieApplication application;
    private List<String> typeNames = new ArrayList<>();
    private List<String> deviceNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        layoutId = R.layout.fragment_message;
        // Read by LoadMessagesTask on its background thread; daoHelper is the same static store
        // the rest of the class reads through VieApplication.
        application = (VieApplication)getHostActivity().getApplication();
        // Registered with the fragment rather than the view, so events that arrive while the view
        // is destroyed still reach the listener; the handlers guard on _listVw.
        EventBus.register(eventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer is added before setupList sets the adapter, the order ListView needs before
        // API 19.
        _listVw.addFooterView(new FooterView(getHostActivity()));
        _listVw.setFooterDividersEnabled(false);

        setupList();
        _typeSpinner.setListener(typeSelectionListener);
        _deviceSpinner.setListener(deviceSelectionListener);

        if (DeviceFeatures.isTvXLarge()) {
            _typeSpinner.setBackgroundResource(R.drawable.ab_selectable_background);
            _deviceSpinner.setBackgroundResource(R.drawable.ab_selectable_background);
            _listVw.setFocusable(false);
        }
    }


    EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(MessagesChangedEvent evt) {
            // Both filters null means an unfiltered load. ReloadTask then rebuilds both dropdowns
            // and resets them to "all", dropping the user's current filter. Without a view (the
            // tab is off screen) there is nothing to refresh; onViewCreated reloads anyway.
            if (_listVw != null) {
                new ReloadTask().execute(null, null);
            }
        }

        public void onEventMainThread(MainActivity.TabSelectedEvent evt) {
            if (evt.tabIndex == 2 && _listVw != null) {    // msg tab
                _listVw.smoothScrollToPosition(0);
            }
        }

        public void onEventMainThread(ClearMessagesEvent evt) {
            confirmClear();
        }
    };


    /**
     * OK deletes every stored message through clearMessages; Cancel only dismisses.
     */
    public void confirmClear() {
        AlertDialogBuilder dialog = DialogFactory.create(getHostActivity(), true);
        dialog.setTitle(R.string.confirm_deletion);
        dialog.setMessage(R.string.message_clear_dialog_content);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearMessages();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.showIn(getHostActivity());
    }

    private void clearMessages() {
        // With no store there is nothing to delete, and the list and filters stay as they are.
        DaoHelper daoHelper = VieApplication.daoHelper;
        if (daoHelper == null) {
            return;
        }
        // The store is emptied first so that refreshFilters, which reads the type and nickname
        // lists back from it, rebuilds both dropdowns with only their placeholder entries.
        daoHelper.deleteAllMessages();
        adapter.clear();
        refreshFilters();
        updateEmptyView();
    }

    private void setupList() {
        DaoHelper daoHelper = VieApplication.daoHelper;
        // Without a store no adapter is created, which is why LoadMessagesTask checks adapter for
        // null.
        if (daoHelper == null) {
            return;
        }

        adapter = new MessageAdapter(getHostActivity());
        _listVw.setAdapter(adapter);

        _listVw.setOnItemClickListener(itemClickListener);
        // The first load is unfiltered and, as a ReloadTask, also fills both dropdowns.
        new ReloadTask().execute(null, null);
    }

    private void updateTypeFilter() {
        typeNames.clear();
        // Entry 0 is a placeholder label, so dropdown positions run one past the store's type
        // list; getSelectedTypeKey treats position 0 as no filter.
        String filterString = TrackViewApp.getStringRes(R.string.message_filter);
        typeNames.add(filterString);
        typeNames.addAll(VieApplication.daoHelper.getMessageTypes());
        _typeSpinner.setDropDown(ViewUtils.toDropDownItems(typeNames));
    }

    private void updateDeviceFilter() {
        deviceNames.clear();
        String deviceFilterString = TrackViewApp.getStringRes(R.string.device_filter);
        // Same layout as the type filter: position 0 is the placeholder, the rest are names from
        // the store.
        deviceNames.add(deviceFilterString);

        deviceNames.addAll(VieApplication.daoHelper.getMessageNicknames());
        _deviceSpinner.setDropDown(ViewUtils.toDropDownItems(deviceNames));
    }

    private void refreshFilters() {
        updateTypeFilter();
        updateDeviceFilter();
        // Both reset to the placeholder, so after a rebuild the shown choices match an unfiltered
        // list.
        _typeSpinner.setSelection(0);
        _deviceSpinner.setSelection(0);
    }

    private DropDownSelector.SelectionListener typeSelectionListener = new DropDownSelector.SelectionListener() {
        @Override
        public void onSelectionChanged(int position) {
            super.onSelectionChanged(position);
            // Each change reloads with both current choices, so changing one filter keeps the
            // other.
            new LoadMessagesTask().execute(getSelectedTypeKey(), getSelectedDeviceNickname());
        }
    };

    private DropDownSelector.SelectionListener deviceSelectionListener = new DropDownSelector.SelectionListener() {
        @Override
        public void onSelectionChanged(int position) {
            super.onSelectionChanged(position);
            new LoadMessagesTask().execute(getSelectedTypeKey(), getSelectedDeviceNickname());
        }
    };

    /**
     * Maps the shown device name back to the stored nickname through daoHelper.nicknameMap; null
     * when the placeholder is selected.
     */
    private String getSelectedDeviceNickname() {
        String nickname = null;
        if (_deviceSpinner.getSelection() != 0) {
            String filter = _deviceSpinner.getSelectionName();
            nickname = VieApplication.daoHelper.nicknameMap.get(filter);
        }
        return nickname;
    }

    /**
     * Turns the shown type name into its index in AlarmTypes.alarmTypeList, as a string: a name at
     * index 4 gives "4". Position 0 gives null, and a name not in that list gives "-1".
     */
    private String getSelectedTypeKey() {
        String typeKey = null;
        if (_typeSpinner.getSelection() != 0) {
            String filter = _typeSpinner.getSelectionName();
            int type = AlarmTypes.alarmTypeList.indexOf(filter);
            typeKey = String.valueOf(type);
        }
        return typeKey;
    }


    //----------------------------------------------------------------------------------------------
    //
    // AsyncTasks
    //
    //----------------------------------------------------------------------------------------------


    class ReloadTask extends LoadMessagesTask {
        @Override
        protected void onPostExecute(List<Message> messages) {
            // Super first fills the list and the empty view; the dropdowns are then rebuilt from
            // the store so they list the types and devices now present.
            super.onPostExecute(messages);
            if (_listVw != null) refreshFilters();
        }
    }

    /**
     * Parameters are the type key then the nickname, both required, null meaning that filter is
     * off; the query runs in doInBackground and its result is applied on the main thread in
     * onPostExecute.
     */
    class LoadMessagesTask extends AsyncTask<String, Void, List<Message>> {
        @Override
        protected List<Message> doInBackground(String... strings) {
            String typeKey = strings[0];
            String nickname = strings[1];
            return application.daoHelper.getMessages(typeKey, nickname);
        }

        @Override
        protected void onPostExecute(List<Message> messages) {
            // The view may be gone by now, or set up before the store existed (no adapter).
            if (adapter == null || _listVw == null) return;
            adapter.setMessages(messages);
            updateEmptyView();
        }
    }


    //----------------------------------------------------------------------------------------------
    //
    // Helpers
    //
    //----------------------------------------------------------------------------------------------

    protected void updateEmptyView() {
        // The footer does not count here, since it belongs to the list view and not the adapter;
        // an empty result hides the list and shows the empty view instead.
        if (adapter.getCount() == 0) {
            _emptyVw.setContent(false,
                    R.drawable.ic_message_empty,
                    R.string.empty_view_no_alert_title,
                    R.string.empty_view_no_alert_message, 0, null);
            _listVw.setVisibility(View.GONE);
        } else {
            _listVw.setVisibility(View.VISIBLE);
            _emptyVw.hide();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterVw, View view, int i, long l) {
        }
    };

}
