package com.solvoza.timestampphotos.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvoza.timestampphotos.AppActions;
import com.solvoza.timestampphotos.MyApplication;
import com.solvoza.timestampphotos.R;

/**
 * Opened now and then by AppActions.maybeShowGoogleCommunityInvite: invites the user to the
 * community page. Joining sets isGPlusclicked, which stops the invites.
 */
public class GoogleCommunityInviteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_layout);

        ((TextView) findViewById(R.id.txtPopupMessage)).setText(R.string.txt_community);
        Button joinButton = (Button) findViewById(R.id.btnPopupAction);
        joinButton.setText(R.string.txt_join);
        joinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyApplication.prefs.edit().putBoolean("isGPlusclicked", true).commit();
                // The same community page as the drawer's join link.
                AppActions.openUrl("https://www.facebook.com/pg/example-page/posts/");
                GoogleCommunityInviteActivity.this.finish();
            }
        });
        findViewById(R.id.btnPopupClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GoogleCommunityInviteActivity.this.finish();
            }
        });
    }
}
