/*
 * Holds the radio button of one refund type row, looked up once when the holder is created so each
 * bind can reuse it.
 */
package ir.belremex.bdood.model.list.adapter;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;

class RefundTypeViewHolder extends RecyclerView.ViewHolder {
    RadioButton radioButton;

    public RefundTypeViewHolder(View itemView) {
        super(itemView);
        radioButton = itemView.findViewById(R.id.radio_member);
    }
}
