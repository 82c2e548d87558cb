/*
 * FolderListAdapter for folders of location recordings. File counts, file paths and map previews
 * come from RecordingManager, and usage counts come from PrefUsageCounter. Each folder row shows
 * its path as title, a file count capped at "99+", an optional badge, and a map of the folder's
 * first file.
 */
package com.miladex.storage;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;
import app.navigation.ViewUtils;

import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.TrackViewApp;
import com.miladex.login.NicknameUtils;
import com.miladex.map.RecordingManager;

import java.util.List;

public class LocationFolderListAdapter extends FolderListAdapter {

    public LocationFolderListAdapter(Context context, RecyclerView recyclerView,
                                     CloudFileListBaseFragment fragment) {
        super(context, recyclerView, fragment);
    }

    @Override
    public void onBindViewHolder(AdapterItemHolder holder, int position) {
        // The placeholder is set before the base binding runs, so a recycled row starts from it
        // rather than from another folder's map.
        if (holder instanceof FolderHolder) {
            FolderListAdapter.FolderHolder folderHolder = (FolderListAdapter.FolderHolder) holder;
            folderHolder.preview.setImageResource(R.drawable.loc_preview_placeholder);
            folderHolder.preview.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getFileCount(String name) {
        return RecordingManager.getInstance().getFileCount(name);
    }

    @Override
    protected int getUsageCount(String name) {
        return PrefUsageCounter.getInstance().getCount(name);
    }

    @Override
    protected void loadPreview(String fileName, ImageView preview) {
        // The first path in the list gives the preview. A null or empty list leaves the
        // placeholder in place.
        List<String> list = RecordingManager.getInstance().getFilePaths(fileName);
        if (list == null || list.size() == 0) {
            return;
        }
        String file = list.get(0);
        // The map is rendered at the folder preview size taken from dimension resources.
        int width = TrackViewApp.getDimensionPixels(R.dimen.folder_preview_width);
        int height = TrackViewApp.getDimensionPixels(R.dimen.folder_preview_height);
        RecordingManager.getInstance().loadMapInto(file, preview, width, height);
    }

    @Override
    protected void bindFolderHolder(FolderHolder holder, int position) {
        bindBase(holder, position);
        String itemPath = getItemPath(position);
        holder.title.setText(itemPath);
        int fileCount = getFileCount(itemPath);
        // Counts 0 to 99 show as numbers. For example, 100 or 250 both show "99+".
        if (fileCount < 100) {
            holder.count.setText(Integer.toString(fileCount));
        } else {
            holder.count.setText("99+");
        }

        // The badge shows with empty text only when the first-TLR flag is set, no recording folder
        // has been clicked yet, and this folder's path equals the current user's username after
        // NicknameUtils.stripLastChar.
        if (AppPrefs.isFirstTlr() && !AppPrefs.isRecordingFolderClicked() &&
        itemPath.equals(NicknameUtils.stripLastChar(AppSession.getInstance().getCurrentUser().username))) {
            holder.badge.setText("");
            ViewUtils.setVisible(holder.badge, true);
        } else {
            ViewUtils.setVisible(holder.badge, false);
        }

        // Empty folders skip the path lookup and keep the placeholder.
        if (fileCount > 0) {
            loadPreview(itemPath, holder.preview);
        }
    }
}
