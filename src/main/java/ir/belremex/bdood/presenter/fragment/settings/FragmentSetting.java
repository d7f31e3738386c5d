/*
 * Builds the settings screen: init binds a row and the logout button, sets the toolbar title and
 * writes a fixed version label, and SetListener then wires the clicks to PageHandler. init must
 * run before SetListener, because the listeners are attached to the fields that init assigns.
 */
package ir.belremex.bdood.presenter.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.presenter.fragment.BaseFragment;

public class FragmentSetting extends BaseFragment {
    RelativeLayout transaction_history ;
    Button btn_logout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_setting , container,false);
        init(view);
        SetListener();
        return view;

    }

    private void SetListener() {


        // This row opens the about-us page, placed in the R.id.Container view of the host
        // activity.
        transaction_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageHandler.getInstance().aboutUs(getActivity(),R.id.Container);
            }
        });
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageHandler.getInstance().Logout(getActivity());
            }
        });
    }

    private void init(View view) {
        transaction_history = view.findViewById(R.id.transaction_history);
        btn_logout = view.findViewById(R.id.btn_logout);
        setToolbarTitle(view, R.string.settings);
        TextView versionTxtView = view.findViewById(R.id.versionTxtView);
        // The version shown is this literal string; it is not read from the installed package at
        // run time.
        String versionName = "Version 1.1.8";
        versionTxtView.setText(versionName);
    }
}
