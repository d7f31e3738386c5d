/*
 * Runs a paged introduction tour. initObjects builds one TourFragment per entry of the tour image
 * array, pairing titles and descriptions by the same index, and initViews binds these fragments to
 * a ViewPager. The pager drives everything else: each page change checks the matching radio
 * button, scrolling rotates the top image, and selecting the last page sets mTourIsDone. Until
 * then the next button only advances one page. Afterwards it raises the stored tour counter, opens
 * SplashActivity and finishes. initObjects has to run before initViews, which reads the adapter
 * and the radio id array that initObjects fills.
 */
package ir.belremex.bdood.presenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.list.adapter.TourPagerAdapter;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.fragment.tour.TourFragment;

import java.util.ArrayList;
import java.util.List;

public class TourActivity extends BaseActivity
{
    /**
     * Explicit intent for this screen; the caller starts it.
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, TourActivity.class);
    }

    private ViewPager mGuidePager;

    private Button mNextBtn;
    private RadioGroup mPageRadioGroup;
    private ImageView mBackImgView;
    private TourPagerAdapter mGuidePagerAdapter;
    private int[] mRadioBtnIds;
    /**
     * False until the last page has been selected once; nothing in this class sets it back to
     * false.
     */
    private boolean mTourIsDone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        // Order matters: initViews uses mGuidePagerAdapter and mRadioBtnIds, which are set only
        // here.
        initObjects();
        initViews();
    }

    private void initObjects()
    {
        List<TourFragment> list = new ArrayList<>();
        String[] titleArray = getResources().getStringArray(R.array.tour_title);
        String[] descArray = getResources().getStringArray(R.array.tour_desc);
        TypedArray imgResArray = getResources().obtainTypedArray(R.array.tour_img_res);

        String title, desc;
        int imgRes;
        // The image array decides the page count. With 4 images and 3 titles, page 3 gets a null
        // title instead of failing.
        for (int i = 0; i < imgResArray.length(); i++)
        {
            // Yields -1 when an entry isn't a resource reference.
            imgRes = imgResArray.getResourceId(i, -1);
            title = i < titleArray.length ? titleArray[i] : null;
            desc = i < descArray.length ? descArray[i] : null;

            list.add(TourFragment.createInstance(title, desc, imgRes));
        }
        // Released once every id has been read, since a TypedArray must be recycled when no longer
        // needed.
        imgResArray.recycle();

        TypedArray radioId = getResources().obtainTypedArray(R.array.tour_radio_id);
        // Index i holds the radio button id for page i, so pages and buttons line up only in array
        // order.
        mRadioBtnIds = new int[radioId.length()];
        for (int i = 0; i < radioId.length(); i++)
        {
            mRadioBtnIds[i] = radioId.getResourceId(i, -1);
        }
        radioId.recycle();

        mGuidePagerAdapter = new TourPagerAdapter(getSupportFragmentManager(), list);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews()
    {
        //init views
        mGuidePager = findViewById(R.id.guidePager);
        mNextBtn = findViewById(R.id.nextBtn);
        mPageRadioGroup = findViewById(R.id.pageRadioGroup);
        mBackImgView = findViewById(R.id.topImgView);

        Glide.with(mBackImgView)
                .asBitmap()
                .load(R.drawable.ic_tour_gear)
                .into(mBackImgView);
        //disable all radio buttons
        for (int i = 0; i < mPageRadioGroup.getChildCount(); i++)
        {
            // The radio buttons only show progress. Disabling them keeps taps from changing the
            // checked button, which only the pager listener sets.
            mPageRadioGroup.getChildAt(i).setEnabled(false);
        }

        //pager settings
        mGuidePager.setOffscreenPageLimit(mGuidePagerAdapter.getCount() - 1);
        mGuidePager.setAdapter(mGuidePagerAdapter);
        mGuidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float v, int i1)
            {
                // The offset v runs from 0 to 1 toward the next page. Halfway from page 1 to page
                // 2 gives 180 * 1 + 180 * 0.5 = 270 degrees, so each full page adds half a turn.
                mBackImgView.setRotation(180 * position + 180 * v);
            }

            @Override
            public void onPageSelected(int position)
            {
                mPageRadioGroup.check(mRadioBtnIds[position]);
                // Reaching the last page, whether by swipe or by the next button, marks the tour
                // as reviewed.
                if (position == mGuidePagerAdapter.getCount() - 1)
                    onTourReviewed();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        //check first radio btn
        mPageRadioGroup.check(mRadioBtnIds[0]);

        //mNextBtn listener
        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mTourIsDone)
                {
                    new SharedPreference(TourActivity.this).increaseTourCounter();
                    startActivity(SplashActivity.createIntent(TourActivity.this));
                    finish();
                }
                else
                {
                    // Moves one page forward with animation; the bound check keeps the index
                    // inside the adapter's page count.
                    int i = mGuidePager.getCurrentItem() + 1;
                    if (i < mGuidePagerAdapter.getCount())
                        mGuidePager.setCurrentItem(i, true);
                }
            }
        });
    }

    private void onTourReviewed()
    {
        mTourIsDone = true;
        // Swaps the button background so the user sees that the next press leaves the tour.
        mNextBtn.setBackgroundResource(R.drawable.ic_tour_done_next);
    }
}
