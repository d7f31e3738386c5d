/*
 * Shows a screen built around a FragmentMain placed in the layout, fills its description text from
 * the cached splash config, and hands permission results for request code 1002 on to that fragment
 * so it can handle them.
 */
package ir.belremex.bdood.presenter.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.fragment.main.FragmentMain;

public class MapPreviewActivity extends BaseActivity {

    FragmentMain fragmentMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_preview);

        initViews();
    }

    private void initViews() {

        // Kept in a field so that permission results can be forwarded later; it stays null if the
        // layout has no fragment at R.id.mapFragment.
        fragmentMain = (FragmentMain) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);

        TextView mDescriptionTxtView = findViewById(R.id.descTxtView);
        _ModelConfigSplash splash = new SharedPreference(this).getSplash();
        // With no cached splash config, the text view keeps whatever text the layout gives it.
        if(splash != null) {
            mDescriptionTxtView.setText(splash.getMapPreviewDescription());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // forward the location permission result to the map fragment
        if (requestCode == 1002) {
            if (fragmentMain != null) {
                fragmentMain.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
