/*
 * Holds the date-time text of one trip history row, found by id once when the holder is created.
 */
package ir.belremex.bdood.model.list.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;

class TripHistoryViewHolder extends RecyclerView.ViewHolder {
    TextView dateTime;

    public TripHistoryViewHolder(View itemView) {
        super(itemView);
        dateTime = itemView.findViewById(R.id.dateTime);
    }
}
