package com.solvoza.timestampphotos;

import android.os.Bundle;

/**
 * Opened now and then by AppActions.maybeShowInviteFriends: asks the user to share the app.
 */
public class InviteFriendsActivity extends PopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPopup(R.string.txt_invite, R.string.txt_share_app, new Runnable() {
            public void run() {
                AppActions.shareApp(InviteFriendsActivity.this);
            }
        });
    }
}
