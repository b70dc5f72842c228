package com.solvoza.timestampphotos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Opened by the rating popup for low ratings: asks for feedback and sends it by e-mail.
 */
public class FeedbackPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_layout);

        ((TextView) findViewById(R.id.txtPopupMessage)).setText(R.string.txt_feedback);
        Button sendButton = (Button) findViewById(R.id.btnPopupAction);
        sendButton.setText(R.string.txt_send_feedback);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppActions.sendFeedbackEmail(FeedbackPopupActivity.this);
                FeedbackPopupActivity.this.finish();
            }
        });
        findViewById(R.id.btnPopupClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FeedbackPopupActivity.this.finish();
            }
        });
    }
}
