/*
 * Backs a RecyclerView with a list of names plus one trailing footer row. getItemViewType picks
 * the row type from whether the position falls inside the list, and onCreateViewHolder builds a
 * holder to match. onBindViewHolder sets the activated look from the fragment's selection and
 * hands the row's name to the holder. setItems replaces the whole list, while addItem and
 * removeItem change one name at a time, each sending the matching RecyclerView notification so
 * positions stay in step with the views. Clicks go from a holder to the ItemActionListener it
 * received when it was created.
 */
package com.miladex.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of recording files (by file name), followed by one empty footer row that keeps the last
 * row clear of the selection bar. getDataCount() counts the files, getItemCount() the rows.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.AdapterItemHolder> {
    /**
     * Positions below items.size() use TYPE_ITEM, and the single position equal to items.size()
     * uses TYPE_FOOTER.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    protected Context context;
    protected RecyclerView recyclerView;
    protected CloudFileListBaseFragment fragment;
    protected String folder;
    protected ItemActionListener itemListener;
    /**
     * setItems swaps this for a new ArrayList copy, so later changes to the caller's list do not
     * reach the adapter.
     */
    protected List<String> items = new ArrayList<>();

    public FileListAdapter(Context context, RecyclerView recyclerView, CloudFileListBaseFragment fragment,
                           String folder) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.fragment = fragment;
        this.folder = folder;
    }

    /**
     * A row. A click or long click reports the row's position and the view that was touched.
     */
    public static abstract class AdapterItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        protected ItemActionListener listener;

        public AdapterItemHolder(View itemView, ItemActionListener listener) {
            super(itemView);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the row is being removed or while an adapter change is
            // waiting for layout, when the position could point at the wrong name.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // With no listener or no position, the long click is reported as not handled.
            return listener != null && position != RecyclerView.NO_POSITION
                    && listener.onItemLongClick(position, v);
        }
    }

    static class FooterHolder extends AdapterItemHolder {
        FooterHolder(View itemView) {
            // A null listener means the footer never reports clicks, and it registers no click
            // listeners either.
            super(itemView, null);
        }
    }

    /**
     * Holders copy the listener when they are created, so this must be set before rows are built;
     * holders that already exist keep the old value.
     */
    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    protected RecordingViewHolder createViewHolder(View v) {
        return new RecordingViewHolder(v, itemListener);
    }

    protected View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    protected AdapterItemHolder createFooter(ViewGroup parent) {
        // A plain empty View is enough for the footer: it spans the full width, and its height
        // comes from a dimension resource.
        View footer = new View(parent.getContext());
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.recording_list_footer_height)));
        return new FooterHolder(footer);
    }

    @Override
    public AdapterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return createFooter(parent);
        }
        return createViewHolder(inflate(R.layout.item_recording, parent));
    }

    @Override
    public void onBindViewHolder(AdapterItemHolder holder, int position) {
        // The footer fails this check and is never bound.
        if (holder instanceof RecordingViewHolder) {
            bindBase(holder, position);
            ((RecordingViewHolder) holder).bindRecording(context, getItemPath(position));
        }
    }

    /** The selected look follows the fragment's selection. */
    protected void bindBase(AdapterItemHolder holder, int position) {
        // This is set on every bind, false included, because a recycled holder keeps the activated
        // state of the row it showed before.
        holder.itemView.setActivated(fragment != null && fragment.isSelected(position));
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 names, positions 0–2 are items and position 3 is the footer.
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so an empty list still has one row.
        return items.size() + 1;
    }

    public int getDataCount() {
        return items.size();
    }

    /** The file (or folder) name of a row; null for the footer or a position out of range. */
    public String getItemPath(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<String> list) {
        // A null list clears the rows.
        items = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /** A new name goes first (newest first); a name listed already is left alone. */
    public void addItem(String name) {
        if (name == null || items.contains(name)) {
            return;
        }
        // Inserting at 0 moves every existing row down by one, and notifyItemInserted tells the
        // RecyclerView about that shift.
        items.add(0, name);
        notifyItemInserted(0);
    }

    public void removeItem(String name) {
        // indexOf matches by equals and finds only the first occurrence, so a name that is absent
        // changes nothing.
        int index = items.indexOf(name);
        if (index < 0) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(index);
    }

    /** A device's folder went away. */
    public void removeDevice(String device) {
        removeItem(device);
    }
}
