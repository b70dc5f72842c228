/*
 * Shows a no-title rating popup and resets the launch_count preference to 0. Closing it resets the
 * count again. A rating change marks isRateclicked, then routes to the store rating or to feedback
 * before the popup closes.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

public class RatingPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_popup);

		// The counter is reset on open as well as on close, so it restarts even if neither control
		// is used.
		MyApplication.prefs.edit()
				.putLong("launch_count", 0)
				.commit();

		findViewById(R.id.invite_friends_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						MyApplication.prefs.edit()
								.putLong("launch_count", 0)
								.commit();
						RatingPopupActivity.this.finish();
					}
				});

		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

						MyApplication.prefs.edit()
								.putBoolean("isRateclicked", true)
								.commit();
						// A user rating above 2, such as 2.5 or 3, goes to rateApp. Lower ratings
						// and programmatic changes open feedback on the main activity instead.
						if (fromUser && rating > 2) {
							AppActions.rateApp(RatingPopupActivity.this);
						} else {
							AppActions.startFeedbackPopup(MyApplication.mainActivity);
						}
						RatingPopupActivity.this.finish();
					}
				});

	}

}
