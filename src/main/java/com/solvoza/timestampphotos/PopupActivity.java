package com.solvoza.timestampphotos;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The feedback, invite and community popups share popup_layout: a message, an action button that
 * runs the popup's action and closes it, and a close button.
 */
public abstract class PopupActivity extends Activity {

    protected void showPopup(int message, int actionLabel, final Runnable action) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_layout);

        ((TextView) findViewById(R.id.txtPopupMessage)).setText(message);
        Button actionButton = (Button) findViewById(R.id.btnPopupAction);
        actionButton.setText(actionLabel);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                action.run();
                PopupActivity.this.finish();
            }
        });
        findViewById(R.id.btnPopupClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PopupActivity.this.finish();
            }
        });
    }
}
