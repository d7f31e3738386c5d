/*
 * Hosts a ScoreCreditFragment inside a plain AppCompatActivity.
 */
package ir.belremex.bdood.presenter.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.belremex.bdood.R;
import ir.belremex.bdood.presenter.fragment.ScoreCreditFragment;

public class ScoreCreditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_credit);

        // Adds the fragment only on first creation, because after recreation the framework
        // restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragContainer, new ScoreCreditFragment())
                    .commit();
        }
    }

}
