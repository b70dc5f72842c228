package com.solvoza.timestampphotos;

import android.os.Bundle;

/**
 * Opened by the rating popup for low ratings: asks for feedback and sends it by e-mail.
 */
public class FeedbackPopupActivity extends PopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPopup(R.string.txt_feedback, R.string.txt_send_feedback, new Runnable() {
            public void run() {
                AppActions.sendFeedbackEmail(FeedbackPopupActivity.this);
            }
        });
    }
}
