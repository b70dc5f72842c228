/*
 * Builds the about screen and handles its taps. onCreateView inflates the layout, finds each
 * clickable view and registers the fragment itself as their one click listener. It also loads a
 * promotional image with Glide and fills in the version text from the package manager. onClick
 * then dispatches on the tapped view's ID. Rating, sharing and the store page are delegated to
 * AppActions, while the web and social links go through the static openUrl helper with the hosting
 * activity.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class AboutAppFragment extends Fragment implements View.OnClickListener {

	Button rateButton, shareButton;
	ImageView adImage;
	CardView adCard;
	ImageView facebookIcon, twitterIcon;
	TextView developerLink;
	String googlePlusUrl = "https://plus.google.com/u/0/b/100000000000000000000/100000000000000000000/posts";
	String twitterUrl = "https://twitter.com/example_dev";
	String facebookUrl = "https://www.facebook.com/exampleapps";

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it. There is no
	 * ActivityNotFoundException handling here, so the exception reaches the caller if no installed
	 * app can view the URL.
	 */
	public static void openUrl(String url, Activity activity) {

		Uri uri = Uri.parse(url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	@Override
	public void onClick(View view) {

		// Each case calls getActivity() at click time, so the fragment must still be attached when
		// a tap arrives.
		switch (view.getId()) {

		case R.id.btnRateUs:
			AppActions.rateApp(getActivity());
			break;

		case R.id.btnShare:
			AppActions.shareApp(getActivity());
			break;

		case R.id.txtYogeshDama:

			openUrl("http://www.developer.example", getActivity());
			break;

		case R.id.imgFB:

			openUrl(facebookUrl, getActivity());

			break;

		case R.id.imgTweeter:

			openUrl(twitterUrl, getActivity());

			break;

		// The ad image and the card around it fall through to the same case, so a tap on either
		// opens the same store page.
		case R.id.imgAd1:
		case R.id.viewAd1:
			AppActions.openPlayStorePage("com.solvoza.appssalesfree",
					getActivity());
			break;

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.aboutapp_layout, container,
				false);

		adImage = (ImageView) rootView.findViewById(R.id.imgAd1);
		adImage.setOnClickListener(this);
		// Glide loads the remote image asynchronously and binds the request to the activity's
		// lifecycle, so the view appears before the image does.
		Glide.with(getActivity()).load("https://i.imgur.com/Y87yuPU.png").into(adImage);
		adCard = (CardView) rootView.findViewById(R.id.viewAd1);
		adCard.setOnClickListener(this);

		rateButton = (Button) rootView.findViewById(R.id.btnRateUs);
		rateButton.setOnClickListener(this);

		shareButton = (Button) rootView.findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);

		developerLink = (TextView) rootView.findViewById(R.id.txtYogeshDama);
		developerLink.setOnClickListener(this);

		facebookIcon = (ImageView) rootView.findViewById(R.id.imgFB);
		facebookIcon.setOnClickListener(this);

		twitterIcon = (ImageView) rootView.findViewById(R.id.imgTweeter);
		twitterIcon.setOnClickListener(this);

		TextView version = (TextView) rootView.findViewById(R.id.txtVersion);
		// getPackageInfo declares the checked NameNotFoundException, which is why the lookup is
		// wrapped. A versionName of "1.2" gives "Version: 1.2", and the failure path shows
		// "Version: ?".
		try {
			String pkg = getActivity().getApplicationContext().getPackageName();
			String versionName = getActivity().getApplicationContext()
					.getPackageManager().getPackageInfo(pkg, 0).versionName;
			version.setText("Version: " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setText("Version: ?");

		}

		return rootView;
	}

}
