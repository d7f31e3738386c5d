package ir.belremex.bdood.model.list.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;

/**
 * Caches one row's views: time, amount, reason and the direction icon.
 */
class TransactionViewHolder extends RecyclerView.ViewHolder {
    public TextView time , amount , reason ;
    ImageView pos;


    public TransactionViewHolder(View itemView) {
        super(itemView);
        time = (TextView)itemView.findViewById(R.id.time);
        amount = (TextView)itemView.findViewById(R.id.amount);
        reason = (TextView)itemView.findViewById(R.id.reason);
        pos = (ImageView)itemView.findViewById(R.id.pos);
    }
}
