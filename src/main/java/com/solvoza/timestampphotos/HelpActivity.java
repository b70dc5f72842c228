/*
 * Shows the app's help text in the shared popup layout. It reuses the message view, hides the
 * action button and lets the close button end the activity.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's help text, with a button that closes the screen.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_layout);

        ((TextView) findViewById(R.id.txtPopupMessage)).setText(R.string.help_text);
        // Help has no action, so the action button is set to GONE and takes no space in the
        // layout.
        findViewById(R.id.btnPopupAction).setVisibility(View.GONE);
        findViewById(R.id.btnPopupClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HelpActivity.this.finish();
            }
        });
    }
}
