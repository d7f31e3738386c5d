/*
 * Lists the trips of a trip history, each row showing the trip's end time, and reports a tapped
 * row's trip to an optional listener. The listener may be set at any time, since each click reads
 * the field when it happens.
 */
package ir.belremex.bdood.model.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripHistory;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryViewHolder> {

    _ModelTripHistory trips;

    onItemClickListener onItemClickListener;

    public TripHistoryAdapter(_ModelTripHistory tripHistory) {
        this.trips = tripHistory;
    }


    @Override
    public TripHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_trip_history_item, parent, false);
        return new TripHistoryViewHolder(view);
    }


    @Override
    public void onBindViewHolder(TripHistoryViewHolder holder, final int position) {
        holder.dateTime.setText(trips.getTrips().get(position).getEndTime());
        // A new listener is set on every bind so a recycled row reports the trip at the position
        // it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if (onItemClickListener != null){
                    onItemClickListener.onClick(trips.getTrips().get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return trips.getTrips().size();
    }

    /**
     * Passing null turns click reporting off.
     */
    public void setonItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener{
        void onClick(_ModelTrip trip);
    }
}
