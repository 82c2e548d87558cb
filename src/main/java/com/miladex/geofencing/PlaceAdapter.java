/*
 * Shows a list of PlaceInfo rows, each with a name and two icons shown lit or greyed according to
 * isArrive and isLeave. The adapter holds the list it is given by reference, and setPlaces swaps
 * it and redraws every row. Each row's view holder passes clicks, with the row position, to the
 * PlaceClickListener given to the adapter.
 */
package com.miladex.geofencing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {

    Context context;
    ArrayList<PlaceInfo> places;
    PlaceClickListener listener = null;

    public PlaceAdapter(Context context, ArrayList<PlaceInfo> places, PlaceClickListener listener) {
        this.context = context;
        this.places = places;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with no places yet shows no rows.
        if (places == null) {
            return 0;
        }
        return places.size();
    }

    /**
     * Returns null instead of throwing for an out-of-range position such as -1 or getItemCount();
     * onBindViewHolder then leaves that row's views unchanged.
     */
    public PlaceInfo getPlace(int position) {
        if (position >= 0 && position < getItemCount()) {
            return places.get(position);
        }

        return null;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(this.context).inflate(R.layout.list_place, parent, false);
        return new PlaceViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {

        PlaceInfo place = getPlace(position);
        if (place != null) {
            holder.txtName.setText(place.getName());
            // Both icons are set on every bind because holders are recycled and would otherwise
            // keep another place's state.
            holder.imgIn.setImageResource(place.isArrive() ? R.drawable.ic_enter : R.drawable.ic_enter_disabled);
            holder.imgOut.setImageResource(place.isLeave() ? R.drawable.ic_exit : R.drawable.ic_exit_disabled);
        }
    }

    /**
     * notifyDataSetChanged redraws all rows; a null list simply shows none.
     */
    public void setPlaces(ArrayList<PlaceInfo> places) {
        this.places = places;
        notifyDataSetChanged();
    }

    public static class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.status_out)
        ImageView imgOut;
        @BindView(R.id.status_in)
        ImageView imgIn;
        @BindView(R.id.name)
        TextView txtName;

        private PlaceClickListener listener = null;

        public PlaceViewHolder(View v, PlaceClickListener listener) {
            super(v);

            ButterKnife.bind(this, itemView);

            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                // changing, so the listener may receive -1, for which getPlace returns null.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
