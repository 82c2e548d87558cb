/*
 * Shows one row per folder name, reusing the parent's list, footer row and selection look but with
 * a folder layout and holder. For each bound row it reads the file count from LocalRecordings and
 * the new-recording count from SecondaryUsageCounter. It then fills in the title, count and badge,
 * and loads a thumbnail only when the folder has at least one file. The parent's folder field is
 * left null.
 */
package com.miladex.storage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;
import app.navigation.ViewUtils;

import com.miladex.base.LocalRecordings;

import java.util.List;

/**
 * Rows of video recording folders (one per device): the device name, its file count ("99+" from
 * 100 on), a badge with the count of new recordings (SecondaryUsageCounter) and the thumbnail of
 * its newest recording.
 */
public class FolderListAdapter extends FileListAdapter {

    public FolderListAdapter(Context context, RecyclerView recyclerView, CloudFileListBaseFragment fragment) {
        super(context, recyclerView, fragment, null);
    }

    public static class FolderHolder extends AdapterItemHolder {
        ImageView preview;
        TextView title;
        TextView count;
        TextView badge;

        public FolderHolder(View itemView, ItemActionListener listener) {
            super(itemView, listener);
            preview = itemView.findViewById(R.id.folder_preview);
            title = itemView.findViewById(R.id.folder_title);
            count = itemView.findViewById(R.id.folder_count);
            badge = itemView.findViewById(R.id.folder_badge);
            // Unlike the base holder, this holder registers itself for clicks and long clicks, so
            // its row reports them to the listener.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public AdapterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return createFooter(parent);
        }
        return new FolderHolder(inflate(R.layout.item_recording_folder, parent), itemListener);
    }

    @Override
    public void onBindViewHolder(AdapterItemHolder holder, int position) {
        // The footer is not a FolderHolder, so it stays unbound.
        if (holder instanceof FolderHolder) {
            bindFolderHolder((FolderHolder) holder, position);
        }
    }

    protected int getFileCount(String name) {
        return LocalRecordings.getInstance().getFileCount(name);
    }

    protected int getUsageCount(String name) {
        return SecondaryUsageCounter.getInstance().getCount(name);
    }

    /** The thumbnail of the folder's newest recording. */
    protected void loadPreview(String name, ImageView preview) {
        List<String> files = LocalRecordings.getInstance().getFilePaths(name);
        // With a null or empty path list the preview stays blank, because bindFolderHolder cleared
        // it before calling this method.
        if (files == null || files.isEmpty()) {
            return;
        }
        LocalRecordings.getInstance().loadThumbnail(files.get(0), preview);
    }

    public int countFiles(String name) {
        // This goes through getFileCount, so a subclass that overrides that method changes both
        // this count and the count shown in the row.
        return getFileCount(name);
    }

    protected void bindFolderHolder(FolderHolder holder, int position) {
        bindBase(holder, position);
        String itemPath = getItemPath(position);
        holder.title.setText(itemPath);
        int fileCount = getFileCount(itemPath);
        // For example, 99 shows "99", while 100 or 250 both show "99+".
        holder.count.setText(fileCount < 100 ? Integer.toString(fileCount) : "99+");

        int usage = getUsageCount(itemPath);
        // Both branches set the visibility, because a recycled holder may still be showing the
        // badge from its previous row.
        if (usage > 0) {
            holder.badge.setText(Integer.toString(usage));
            ViewUtils.setVisible(holder.badge, true);
        } else {
            ViewUtils.setVisible(holder.badge, false);
        }

        // Clearing first stops a recycled holder from keeping another folder's thumbnail, and a
        // folder with no files stays blank.
        holder.preview.setImageDrawable(null);
        if (fileCount > 0) {
            loadPreview(itemPath, holder.preview);
        }
    }
}
