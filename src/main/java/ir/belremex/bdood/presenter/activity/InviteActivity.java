/*
 * Shows the user's invite code and shares it through the system chooser as plain text. The code
 * comes from the stored splash data's user info. The share text fills a string resource template
 * with the code and the market share URL.
 */
package ir.belremex.bdood.presenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.MarketHelper;
import ir.belremex.bdood.model.utility.SharedPreference;

public class InviteActivity extends BaseActivity {
    TextView txt_invite_code;
    RelativeLayout lay_btn_invite_share;
    String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        // Read before init and setListener, because setListener writes this value into the text
        // view.
        inviteCode= new SharedPreference(this).getSplash().getUserInfo().getInviteCode();

        init();
        setListener();
    }

    private void setListener() {
        lay_btn_invite_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The invite code and share URL are passed to the template in that order.
                String shareBody = String.format( getResources().getString(R.string.invitation_code_share_text),
                        inviteCode, MarketHelper.getShareUrl());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bdood));
                // The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
            }
        });
        txt_invite_code.setText(inviteCode);

    }

    private void init() {
        lay_btn_invite_share=findViewById(R.id.lay_btn_invite_share);
        txt_invite_code=findViewById(R.id.txt_invite_code);
        setToolbarTitle(R.string.invite_friends);

    }
}
