/*
 * Fills a grid with the bike failure types from Constants and lets the user toggle any number of
 * them on and off. Selection is kept as a list of the chosen items themselves, not their indexes;
 * getView styles each cell from that list, and a cell's click handler both updates the list and
 * restyles that cell at once. getSelectedPositions hands the caller that list as is.
 */
package ir.belremex.bdood.model.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.inAppModels.failureBikeListItem;
import ir.belremex.bdood.model.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class failureReportBikeGridAdapter extends BaseAdapter {
    public interface onGridItemClickListener{
        void onClick(View v, int position);
    }
    /**
     * Called on every cell click before the selection changes, and without a null check, so it
     * must be set before the grid can be tapped.
     */
    onGridItemClickListener onGridItemClickListener;

    public List<failureBikeListItem> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Membership is tested with indexOf, so items are matched by equals; tapping an item once adds
     * it, tapping it again removes it.
     */
    public List<failureBikeListItem> selectedPositions = new ArrayList();

    private Context mContext;
    List<failureBikeListItem> items;
    public failureReportBikeGridAdapter(Context c) {
        mContext = c;
        // The item list is fetched once here; getCount, getItem and getView all read this same
        // list.
        items = Constants.getBikeFailureItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public failureBikeListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a cell without a convertView is inflated. Every cell, recycled or new, is filled
        // with this position's item and selection and wired to this position.
        if (convertView == null) {


            grid = new View(mContext);
            grid = inflater.inflate( R.layout.item_report_bike, null);
        }
        else {
            grid = convertView;
        }

        final ImageView imageView = grid.findViewById(R.id.grid_image);
        final TextView grid_text = grid.findViewById(R.id.grid_text);
        final LinearLayout Layout_main = grid.findViewById(R.id.Layout_main);


        // Selected cells use the item's selected image, the active background and primary text
        // color; others use the plain image, passive background and gray text.
        final boolean selected = selectedPositions.indexOf(items.get(position)) > -1;
        imageView.setImageResource(selected ? items.get(position).getImageSelected() : items.get(position).getImage());
        Layout_main.setBackgroundResource(selected ? R.drawable.bdood_square_fill_white_rounded_active : R.drawable.bdood_square_fill_white_rounded_passive);
        grid_text.setTextColor(mContext.getResources().getColor(selected ? R.color.bdoodPrimary : R.color.bdoodGray2));
        grid_text.setText(items.get(position).getName());


        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onGridItemClickListener.onClick(v,position);

                // The cell is restyled here directly, matching what getView would draw for the new
                // state, so no adapter refresh is needed.
                if(selectedPositions.indexOf(items.get(position)) > -1) {
                    selectedPositions.remove(items.get(position));

                    imageView.setImageResource(items.get(position).getImage());
                    Layout_main.setBackgroundResource(R.drawable.bdood_square_fill_white_rounded_passive);
                    grid_text.setTextColor(mContext.getResources().getColor(R.color.bdoodGray2));
                }
                else {
                    selectedPositions.add(items.get(position));

                    imageView.setImageResource(items.get(position).getImageSelected());
                    Layout_main.setBackgroundResource(R.drawable.bdood_square_fill_white_rounded_active);
                    grid_text.setTextColor(mContext.getResources().getColor(R.color.bdoodPrimary));

                }

            }
        });

        return grid;
    }

    public void setOnGridItemClickListener(failureReportBikeGridAdapter.onGridItemClickListener listener) {
        this.onGridItemClickListener = listener;
    }



}
