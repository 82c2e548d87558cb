/*
 * FileListAdapter for the files inside one location folder. Each row is a RecordingItemViewHolder
 * bound by the file name at its position.
 */
package com.miladex.storage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

public class LocationHistoryAdapter extends FileListAdapter {
    public LocationHistoryAdapter(Context context, RecyclerView recyclerView,
                                  CloudFileListBaseFragment fragment, String folderName) {
        super(context, recyclerView, fragment, folderName);
    }

    @Override
    protected RecordingViewHolder createViewHolder(View v) {
        // Rows are built with itemListener, so clicks on them reach the adapter's item listener.
        return new RecordingItemViewHolder(v, itemListener);
    }

    @Override
    public void onBindViewHolder(AdapterItemHolder holder, int position) {
        // Only RecordingItemViewHolder rows are bound, and the base onBindViewHolder is not
        // called. The placeholder is set before bindRecording loads the map.
        if (holder instanceof RecordingItemViewHolder) {
            RecordingItemViewHolder itemHolder = (RecordingItemViewHolder) holder;
            itemHolder.preview.setImageResource(R.drawable.loc_preview_placeholder);
            itemHolder.preview.setScaleType(ImageView.ScaleType.FIT_XY);

            bindItem(itemHolder, position);
        }
    }

    private void bindItem(RecordingItemViewHolder holder, int position) {
        bindBase(holder, position);
        holder.bindRecording(context, getItemPath(position));
    }

}
