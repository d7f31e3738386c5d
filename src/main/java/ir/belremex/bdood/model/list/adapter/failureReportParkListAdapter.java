/*
 * Shows a list of park failure types as text rows that the user can toggle on and off in any
 * number. The items go to ArrayAdapter, which supplies the count and item lookup, while getView
 * styles each row from a private list of chosen items and the click handler updates that list and
 * the row together. getSelectedPositions returns that list itself.
 */
package ir.belremex.bdood.model.list.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.inAppModels.failureParkListItem;

import java.util.ArrayList;
import java.util.List;

public class failureReportParkListAdapter extends ArrayAdapter<failureParkListItem> {
    public interface onParkItemClickListener{
        void onClick(View v, int position);
    }
    /**
     * Invoked on each row click before the selection toggles, with no null check, so it has to be
     * set first.
     */
    onParkItemClickListener onParkItemClickListener;
    private final Activity mcontext;
    private final List<failureParkListItem> items;
    /**
     * Holds chosen items, compared with equals through indexOf and remove; it starts empty.
     */
    private List<failureParkListItem> selectedPositions = new ArrayList();

    public failureReportParkListAdapter(Activity context, List<failureParkListItem> items) {

        super(context, R.layout.item_report_park, items);
        this.mcontext =context;
        this.items = items;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Only a row without a recycled view is inflated. Text, selection and click handling are
        // set for this position on every row.
        if (view == null) {
            view = mcontext.getLayoutInflater().inflate(R.layout.item_report_park, null);
        }

        final TextView text = view.findViewById(R.id.text);
        final RelativeLayout Layout_main = view.findViewById(R.id.Layout_main);

        // A chosen row gets primary text color and the active background, any other row gray text
        // and the passive background.
        final boolean selected = selectedPositions.indexOf(items.get(position)) > -1;
        text.setTextColor(mcontext.getResources().getColor(selected ? R.color.bdoodPrimary : R.color.bdoodGray2));
        Layout_main.setBackgroundResource(selected ? R.drawable.bdood_rect_clear_trans_rounded_active : R.drawable.bdood_rect_clear_trans_rounded_passive);
        text.setText(items.get(position).getName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onParkItemClickListener.onClick(v,position);
                // A row already chosen is dropped and drawn passive, otherwise it is added and
                // drawn active, so two taps on one row leave the selection as it was.
                if(selectedPositions.indexOf(items.get(position)) > -1) {
                    selectedPositions.remove(items.get(position));

                    text.setTextColor(mcontext.getResources().getColor(R.color.bdoodGray2));
                    Layout_main.setBackgroundResource(R.drawable.bdood_rect_clear_trans_rounded_passive);

                }
                else {
                    selectedPositions.add(items.get(position));

                    text.setTextColor(mcontext.getResources().getColor(R.color.bdoodPrimary));
                    Layout_main.setBackgroundResource(R.drawable.bdood_rect_clear_trans_rounded_active);

                }
            }
        });
        return view;
    }

    public void setonParkItemClickListener(failureReportParkListAdapter.onParkItemClickListener listener) {
        this.onParkItemClickListener = listener;
    }

    public List<failureParkListItem> getSelectedPositions() {
        return selectedPositions;
    }

}
