/*
 * Shows a pull-to-refresh list of storage folders or files, which can be opened with a tap or
 * multi-selected with a long press. onViewCreated binds the views and picks a linear list, or a
 * two-column grid when DeviceFeatures.isTvXLarge() is true. It then calls the subclass's
 * loadContent(), which must set adapter. Adapter clicks reach onItemClicked and onItemLongClicked
 * through itemListener. In selection mode they toggle positions in the shared SelectionTracker and
 * update the MultiSelectionBar count; otherwise openItem navigates to the recording list for the
 * tapped path. A bus subscriber held from onCreate to onDestroy scrolls the list to the top when
 * tab 1 is selected.
 */
package com.miladex.storage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miladex.base.AppPrefs;
import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.LocalRecordings;
import com.miladex.base.VieApplication;
import com.miladex.main.MainActivity;
import com.miladex.ui.EmptyView;
import com.miladex.ui.GridSpacingDecoration;
import com.miladex.ui.ListDividerDecoration;

import events.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import app.navigation.Logger;
import app.navigation.Navigator;
import app.navigation.ViewUtils;

public abstract class CloudFileListBaseFragment extends BaseFragment {
    /**
     * Assigned from LocalRecordings.getInstance() in onViewCreated and null before that, which is
     * why onRefreshBegin checks it.
     */
    protected com.miladex.base.CloudStorage cloudStorage;
    protected FileListAdapter adapter;
    protected String currentFolder;

    protected VieApplication app;
    /**
     * When false, a tap in selection mode opens the item instead of toggling it; long press still
     * enters selection mode.
     */
    protected boolean selectionEnabled = true;
    /**
     * Holds adapter positions, not item ids; subclasses map them back to paths through the adapter
     * when deleting or counting.
     */
    protected SelectionTracker selection = new SelectionTracker();
    /**
     * Kept as a field so refreshItems can read the current item count, whichever of the two
     * manager types was chosen.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Only a TabSelectedEvent with tabIndex 1 scrolls; the subscription lasts from onCreate to
     * onDestroy.
     */
    private EventBus.EventSubscriber scrollToTopListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(MainActivity.TabSelectedEvent e) {
            if (e.tabIndex == 1) {
                _recyclerView.smoothScrollToPosition(0);
            }
        }
    };

    @BindView(R.id.list)
    RecyclerView _recyclerView;

    @BindView(R.id.multi_actionbar)
    MultiSelectionBar _multiBar;

    @BindView(R.id.text_cloud_sync)
    TextView _cloudSyncView;

    @BindView(R.id.ptr_frame_layout)
    PtrClassicFrameLayout _ptrFrameLayout;

    @BindView(R.id.empty_vw)
    EmptyView _emptyVw;

    /**
     * openItem treats 0 and 1 specially, and onItemClicked never opens an item when this returns
     * -1.
     */
    abstract int getType();

    protected abstract void loadContent();

    /**
     * In selection mode a tap toggles the position: if position 3 is selected it is deselected,
     * row 3 is rebound and the bar count drops by one. Outside selection mode any type other than
     * -1 opens the item.
     */
    protected void onItemClicked(int position, View view) {
        if (selectionEnabled && isSelectionMode()) {
            if (selection.isSelected(position)) {
                selection.deselect(position);
            } else {
                selection.select(position);
            }
            adapter.notifyItemChanged(position);
            updateSelectionCount();
        } else if (-1 != this.getType()) {
            openItem(position);
        }
    }

    /**
     * Always returns true so the long press is consumed; once selection mode is active, a long
     * press adds nothing, and taps toggle instead.
     */
    protected boolean onItemLongClicked(int position, View view) {
        if (!isSelectionMode()) {
            enterSelectionMode(position);
        }
        return true;
    }

    /**
     * Routes adapter callbacks through the two overridable methods, so subclass overrides of
     * onItemClicked/onItemLongClicked take effect.
     */
    protected ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public boolean onItemLongClick(int position, View view) {
            return CloudFileListBaseFragment.this.onItemLongClicked(position, view);
        }

        @Override
        public void onItemClick(int position, View view) {
            CloudFileListBaseFragment.this.onItemClicked(position, view);
        }
    };

    /**
     * All rows are rebound, not just the pressed one, so each row can redraw for selection mode.
     * The upload button and its divider follow the auto-upload preference here, though
     * CloudFolderListBaseFragment hides both again.
     */
    protected void enterSelectionMode(int position) {
        selection.start();
        selection.select(position);
        refreshItems();
        updateSelectionCount();
        ViewUtils.setVisible(_multiBar, true);
        _multiBar.setUploadBtVis(AppPrefs.canAutoUpload());
        _multiBar.setVerticalBarVis(AppPrefs.canAutoUpload());
    }


    /**
     * Clears the tracker before rebinding so rows draw unselected; both host activities call this
     * on back press while selection mode is active.
     */
    public void exitSelectionMode() {
        selection.clear();
        refreshItems();
        ViewUtils.setVisible(_multiBar, false);
    }

    /**
     * A null path does nothing. Type 0 drops the path from SecondaryUsageCounter, type 1 also
     * marks the recording folder as clicked and drops it from PrefUsageCounter, and other types
     * skip the counters but still navigate unless the host is finishing.
     */
    void openItem(int position) {
        String path = adapter.getItemPath(position);
        if (path == null) {
            return;
        }
        int type = this.getType();
        if (type == 0) {
            SecondaryUsageCounter.getInstance().remove(path);
        } else if (type == 1) {
            AppPrefs.markRecordingFolderClicked();
            PrefUsageCounter.getInstance().remove(path);
        }

        if (getHostActivity().isFinishing()) {
            return;
        }
        Navigator.openRecordingList(getHostActivity(), path, type);
    }

    /**
     * Null-checked because the field is set only once ButterKnife has bound the view;
     * CloudFolderListBaseFragment overrides this method.
     */
    protected void hideCloudSyncView() {
        if (_cloudSyncView != null) {
            _cloudSyncView.setVisibility(View.GONE);
        }
    }

    public boolean isSelected(int position) {
        return selection.isSelected(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass uses this one layout, which holds all five ids bound below.
        layoutId = R.layout.fragment_recording_folderlist;

        // Paired with the unregister in onDestroy, so the listener outlives the view between
        // onDestroyView and onDestroy.
        EventBus.register(scrollToTopListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(scrollToTopListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any underscore field is used below.
        ButterKnife.bind(this, view);

        app = (VieApplication) getHostActivity().getApplication();
        // Set before loadContent so subclass loading can read from storage.
        cloudStorage = LocalRecordings.getInstance();

        // Both branches store the manager in the field used by refreshItems; the 5 dp divider or
        // grid spacing is added only for CloudFolderListFragment.
        if (!DeviceFeatures.isTvXLarge()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
            this.layoutManager = layoutManager;
            _recyclerView.setLayoutManager(layoutManager);
            if (this instanceof CloudFolderListFragment) {
                _recyclerView.addItemDecoration(new ListDividerDecoration(RecyclerView.VERTICAL, ViewUtils.dpToPx(app, 5)));
            }
        } else{
            GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 2);
            this.layoutManager = layoutManager;
            _recyclerView.setLayoutManager(layoutManager);
            if (this instanceof CloudFolderListFragment) {
                _recyclerView.addItemDecoration(new GridSpacingDecoration(ViewUtils.dpToPx(app, 5), ViewUtils.dpToPx(app, 5)));
            }
        }

        // loadContent has to leave adapter non-null, since the next line calls setItemListener on
        // it without a check.
        loadContent();

        adapter.setItemListener(itemListener);
        _recyclerView.setAdapter(adapter);
        // When the list itself gains focus it hands focus to its first child row; an empty list
        // keeps focus.
        _recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("hasfocus:" + hasFocus);
                if (hasFocus) {
                    if (_recyclerView.getChildCount() > 0) {
                        _recyclerView.getChildAt(0).requestFocus();
                    }
                }
            }
        });
        // Pull-to-refresh. With auto-upload allowed, the cloud is refreshed with true and
        // refreshComplete() runs 10000 ms later. Otherwise it runs at once.
        // CloudFolderListBaseFragment also calls refreshComplete() on CloudSynced.
        _ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (cloudStorage != null && AppPrefs.canAutoUpload()) {
                    cloudStorage.refresh(true);
                }
                if (AppPrefs.canAutoUpload()) {
                    _ptrFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _ptrFrameLayout.refreshComplete();
                        }
                    }, 10000L);
                } else {
                    _ptrFrameLayout.refreshComplete();
                }
            }
        });

        // Runs last, after the views are bound; in the folder subclass this goes to
        // updateCloudSyncView(false).
        hideCloudSyncView();
    }

    /**
     * Selection mode means the tracker is active, not a non-zero selected count.
     */
    public boolean isSelectionMode() {
        return selection.isActive();
    }

    /**
     * Rebinds positions 0 up to layoutManager.getItemCount(). Any exception is swallowed, including one from
     * a still-null adapter or layoutManager, so callers need no checks.
     */
    protected void refreshItems() {
        try {
            adapter.notifyItemRangeChanged(0, layoutManager.getItemCount());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The bar shows the tracker's current count, e.g. "2" after two rows are selected.
     */
    protected void updateSelectionCount() {
        int size = selection.size();
        _multiBar.setCount(size);
    }
}
