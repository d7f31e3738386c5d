/*
 * Feeds a ViewPager with one page per drawable resource id, each page being the inflated intro
 * slide showing that image. instantiateItem returns the page view itself, which isViewFromObject
 * compares against and destroyItem removes from the container.
 */
package ir.belremex.bdood.model.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import ir.belremex.bdood.R;

import java.util.ArrayList;

public class sliderAdapter extends PagerAdapter {


    private LayoutInflater inflater;
    /**
     * Drawable resource ids, one per page, in page order.
     */
    private ArrayList<Integer> images;

    public sliderAdapter(Context context, ArrayList<Integer> images) {
        this.inflater = LayoutInflater.from(context);
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Not attached on inflate; the page is added to the pager only once its image is set.
        View imageLayout = inflater.inflate(R.layout.slide_intro, view, false);

        ImageView imgView = imageLayout.findViewById(R.id.image);

        try {
            imgView.setImageResource(images.get(position));
            view.addView(imageLayout, 0);
        }catch (Exception ignored){}



        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v.equals(obj);
    }
}
