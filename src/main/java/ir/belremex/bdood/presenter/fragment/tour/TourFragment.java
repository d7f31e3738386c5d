/*
 * Displays one onboarding tour page. createInstance stores a title, a description and a drawable
 * id in the argument bundle, the getExtra accessors read them back, and initViews fills the
 * inflated layout with them after onViewCreated. The bottom image is always the same chain
 * drawable, while the top image comes from the arguments. Because the values are kept in the
 * arguments rather than in fields, they survive the system recreating the fragment.
 */
package ir.belremex.bdood.presenter.fragment.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import ir.belremex.bdood.R;
import ir.belremex.bdood.view.TextViewIranSans;

public class TourFragment extends Fragment {


    /**
     * Use this factory rather than the constructor. A fragment built directly has no arguments and
     * shows empty text and no top image.
     */
    public static TourFragment createInstance(String title, String desc, @DrawableRes int imageRes) {
        TourFragment fragment = new TourFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_desc", desc);
        bundle.putInt("extra_image_res", imageRes);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Returns null when no arguments are set or the key is missing, and setText then shows empty
     * text.
     */
    protected final String getExtraTitle() {
        if (getArguments() != null)
            return getArguments().getString("extra_title", null);
        return null;
    }

    protected final String getExtraDesc() {
        if (getArguments() != null)
            return getArguments().getString("extra_desc", null);
        return null;
    }

    @DrawableRes
    protected final int getExtraImageRes() {
        // getInt falls back to 0 when the key is absent, the same value as the no-arguments
        // branch. 0 is never a valid resource id.
        if (getArguments() != null)
            return getArguments().getInt("extra_image_res");
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initObjects(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }


    private void initObjects(Bundle savedInstanceState) {

    }

    private void initViews(View view, Bundle savedInstanceState) {
        final ImageView topImgView = view.findViewById(R.id.topImgView);
        final ImageView bottomImgView = view.findViewById(R.id.bottomImgView);
        final TextViewIranSans titleTxtView = view.findViewById(R.id.titleTxtView);
        final TextViewIranSans descTxtView = view.findViewById(R.id.descTxtView);

        Glide.with(bottomImgView)
                .asBitmap()
                .load(R.drawable.ic_tour_chain)
                .into(bottomImgView);

        final int resId = getExtraImageRes();
        // Skips loading when no image id was given, so the top view keeps whatever the layout
        // sets.
        if (resId > 0) {
            Glide.with(topImgView)
                    .asBitmap()
                    .load(resId)
                    .into(topImgView);
        }

        titleTxtView.setText(getExtraTitle());
        descTxtView.setText(getExtraDesc());
    }
}
