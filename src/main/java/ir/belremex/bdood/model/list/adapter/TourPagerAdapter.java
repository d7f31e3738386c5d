/*
 * Pager adapter over a fixed list of tour fragments, where page n shows the nth fragment and the
 * page count is the list size.
 */
package ir.belremex.bdood.model.list.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import ir.belremex.bdood.presenter.fragment.tour.TourFragment;

/**
 * One page per tour fragment, in list order.
 */
public class TourPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is stored as is, not copied, so later edits to it change what getItem and
     * getCount return.
     */
    private final List<TourFragment> mFragments;

    public TourPagerAdapter(FragmentManager fm, List<TourFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the prebuilt instance rather than creating one; a position outside the list
        // throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
