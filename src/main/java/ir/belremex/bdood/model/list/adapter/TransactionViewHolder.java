/*
 * Holds one transaction row's date, amount and reason texts and its direction arrow, each found
 * once by id when the holder is made so that binding can set them directly.
 */
package ir.belremex.bdood.model.list.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;

class TransactionViewHolder extends RecyclerView.ViewHolder {
    public TextView time , amount , reason ;
    ImageView pos;


    public TransactionViewHolder(View itemView) {
        super(itemView);
        time = itemView.findViewById(R.id.time);
        amount = itemView.findViewById(R.id.amount);
        reason = itemView.findViewById(R.id.reason);
        pos = itemView.findViewById(R.id.pos);
    }
}
