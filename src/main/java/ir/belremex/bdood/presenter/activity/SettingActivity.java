/*
 * Shows the settings screen by having PageHandler place its content into R.id.Container once the
 * layout is set.
 */
package ir.belremex.bdood.presenter.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.utility.PageHandler;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Must come after setContentView so the container view exists.
        PageHandler.getInstance().settings(this, R.id.Container);
    }

}
