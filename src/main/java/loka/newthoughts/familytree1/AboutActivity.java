/*
 * Shows the app's about screen, with the activity title in a custom action-bar view, the app name,
 * a fixed version label and a banner ad when the layout has one. openBrowser opens a fixed web
 * page in whatever app handles viewing it.
 */
package loka.newthoughts.familytree1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import loka.newthoughts.familytree1.custom.MyBoldTextView;

public class AboutActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.titleview, null);
		((MyBoldTextView)v.findViewById(R.id.title)).setText(getTitle());

		actionBar.setCustomView(v);

		// The content view must be set before the findViewById calls below, which look only inside
		// it.
		setContentView(R.layout.activity_about);

		TextView textView = (TextView) findViewById(R.id.aboutTitleId);
		textView.setText(getResources().getString(R.string.app_name));

		textView = (TextView) findViewById(R.id.aboutVersionId);
		textView.setText("Version : 2.9");

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// The ad is requested only when the layout has an adView. Without one, the screen shows no
		// ad.
		if (mAdView != null) {
			mAdView.loadAd(adRequest);
		}
	}

	/**
	 * Takes a View so it can serve as a layout click handler. The view itself is not used.
	 */
	public void openBrowser(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/family-tree/"));
		startActivity(browserIntent);
	}
}
