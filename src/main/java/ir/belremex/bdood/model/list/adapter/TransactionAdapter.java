/*
 * Lists payments with their date, amount and reason, and marks each as money in or out with an
 * arrow and a color taken from its direction flag. The number format is built once in the
 * constructor and reused for every row.
 */
package ir.belremex.bdood.model.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend._ModelPayment;

import java.text.NumberFormat;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionViewHolder>{

    List<_ModelPayment> payments;
    private NumberFormat mNumberFormat;

    public TransactionAdapter(List<_ModelPayment> payments) {
        this.payments = payments;

        // Uses the device's default locale for grouping and allows no decimals, so 12345.6 is
        // shown rounded to 12,346 in an English locale.
        mNumberFormat = NumberFormat.getNumberInstance();
        mNumberFormat.setMaximumFractionDigits(0);
    }



    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_transaction_item, parent, false);

        return new TransactionViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
        holder.time.setText(""+payments.get(position).getDate());
        // The formatted amount is followed by a fixed currency word.
        holder.amount.setText(mNumberFormat.format(payments.get(position).getAmount()) + " ریال");
        holder.reason.setText(""+payments.get(position).getReason());
        // A false flag means an outgoing payment with the decrease arrow and danger color; true
        // gives the increase arrow in green.
        if (!payments.get(position).getPos()) {
            holder.pos.setImageResource(R.drawable.ico_decrease);
            holder.amount.setTextColor(holder.amount.getResources().getColor(R.color.bdoodDanger));
        } else {
            holder.pos.setImageResource(R.drawable.ico_increase);
            holder.amount.setTextColor(holder.amount.getResources().getColor(R.color.bdoodGreen));
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

}
