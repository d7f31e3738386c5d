/*
 * Supplies a ViewPager with one slide per popup item, each slide showing that item's image and a
 * string resource as its text. The pager calls instantiateItem to build and attach a page,
 * isViewFromObject to match the returned object to its view, and destroyItem to detach it again.
 */
package ir.belremex.bdood.model.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.inAppModels.ComplexPopupItem;

import java.util.ArrayList;

public class ComplexPopupAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ComplexPopupItem> items;

    public ComplexPopupAdapter(Context context, ArrayList<ComplexPopupItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated with attachToRoot false so the page is added by hand below, only after its
        // image and text are set.
        View slideView = inflater.inflate(R.layout.slide_complex_popups, view, false);

        ImageView imgView = slideView.findViewById(R.id.imageRes);
        TextView textView = slideView.findViewById(R.id.text);

        try {
            imgView.setImageResource(items.get(position).getImageResource());
            // getText gives a string resource id, which is resolved through the view's resources.
            textView.setText(textView.getResources().getString(items.get(position).getText()));
            view.addView(slideView, 0);
        } catch (Exception ignored) { }

        return slideView;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v.equals(obj);
    }

}
