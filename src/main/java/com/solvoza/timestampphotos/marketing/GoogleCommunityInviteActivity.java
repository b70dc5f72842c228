package com.solvoza.timestampphotos.marketing;

import android.os.Bundle;

import com.solvoza.timestampphotos.AppActions;
import com.solvoza.timestampphotos.MyApplication;
import com.solvoza.timestampphotos.PopupActivity;
import com.solvoza.timestampphotos.R;

/**
 * Opened now and then by AppActions.maybeShowGoogleCommunityInvite: invites the user to the
 * community page. Joining sets isGPlusclicked, which stops the invites.
 */
public class GoogleCommunityInviteActivity extends PopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPopup(R.string.txt_community, R.string.txt_join, new Runnable() {
            public void run() {
                MyApplication.prefs.edit().putBoolean("isGPlusclicked", true).commit();
                // The same community page as the drawer's join link.
                AppActions.openUrl("https://www.facebook.com/pg/example-page/posts/");
            }
        });
    }
}
