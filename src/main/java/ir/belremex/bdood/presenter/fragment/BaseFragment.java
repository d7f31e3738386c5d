/*
 * Base class for the app's fragments. Once a fragment's view exists, it sets the host activity's
 * status-bar colour when the host is a BaseActivity. It also wires any view with id backBtn to the
 * activity's back action. Subclasses call setToolbarTitle to fill the toolbar title, and must call
 * super.onViewCreated to get this setup.
 */
package ir.belremex.bdood.presenter.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import ir.belremex.bdood.R;
import ir.belremex.bdood.presenter.activity.BaseActivity;
import ir.belremex.bdood.view.TextViewIranSans;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.header_back));
        }
        if (view!=null) {
            ImageButton backBtn = view.findViewById(R.id.backBtn);
            if (backBtn!= null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click can arrive after the fragment has been detached, when
                        // getActivity returns null.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the view or its toolbar title view is missing, so layouts without a
     * toolbar are accepted.
     */
    protected final void setToolbarTitle(View view, @StringRes int titleId) {
        if (view!=null) {
            // The view with this id must be a TextViewIranSans, or the cast throws
            // ClassCastException.
            TextView title = (TextViewIranSans) view.findViewById(R.id.toolbar_titleTxtView);
            if (title!=null) {
                title.setText(titleId);
            }
        }
    }

}
