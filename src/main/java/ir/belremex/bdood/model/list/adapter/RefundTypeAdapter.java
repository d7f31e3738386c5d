/*
 * Shows a list of score entries as radio buttons with at most one checked. The choice is tracked
 * by the index of the last clicked row rather than by each button, and getSelectedItem reads that
 * index to hand back the chosen entry.
 */
package ir.belremex.bdood.model.list.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkRecive.ModelScore;

import java.util.List;

public class RefundTypeAdapter extends RecyclerView.Adapter<RefundTypeViewHolder>{

    private List<ModelScore> items;
    /**
     * Index of the chosen row; NO_POSITION means no row has been clicked yet, and getSelectedItem
     * then returns null.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public RefundTypeAdapter(List<ModelScore> items) {
        this.items = items;
    }


    @Override
    public RefundTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.refund_type_item, parent, false);
        return new RefundTypeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RefundTypeViewHolder holder, final int position) {
        holder.radioButton.setText(items.get(position).getTitle());

        // Every bind sets the checked state, since a recycled holder may still show the check of
        // another row.
        if(position == selectedPosition)
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(RefundTypeAdapter.class.getName(),"clicked  " + position);
                // The previously chosen row is rebound so it shows unchecked; the clicked button
                // checks itself on click, so its own row needs no refresh.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
            }
        });
    }

    public ModelScore getSelectedItem() {
        if (selectedPosition == RecyclerView.NO_POSITION) return null;
        return items.get(selectedPosition);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface onItemClickListener{
    }

}
