package com.solvoza.timestampphotos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Opened now and then by AppActions.maybeShowInviteFriends: asks the user to share the app.
 */
public class InviteFriendsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_layout);

        ((TextView) findViewById(R.id.txtPopupMessage)).setText(R.string.txt_invite);
        Button inviteButton = (Button) findViewById(R.id.btnPopupAction);
        inviteButton.setText(R.string.txt_share_app);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppActions.shareApp(InviteFriendsActivity.this);
                InviteFriendsActivity.this.finish();
            }
        });
        findViewById(R.id.btnPopupClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InviteFriendsActivity.this.finish();
            }
        });
    }
}
