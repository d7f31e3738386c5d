/*
 * Gives registration screens a shared onViewCreated that runs the base setup and then hides any
 * backBtn view in the layout.
 */
package ir.belremex.bdood.presenter.fragment.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.belremex.bdood.R;
import ir.belremex.bdood.presenter.fragment.BaseFragment;

/**
 * Base for registration pages; hides the back button.
 */
public abstract class RegisterFragment extends BaseFragment {
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View backBtnView = view.findViewById(R.id.backBtn);
        // Layouts without a backBtn are allowed. INVISIBLE keeps the button's space, so the header
        // does not shift.
        if (backBtnView != null) {
            backBtnView.setVisibility(View.INVISIBLE);
        }
    }
}
