/*
 * Stand-in for the ads SDK's banner view, which no registry here serves: a plain box of banner
 * size with a word on it, that reports its ad loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener adListener = null;

	public AdView(Context context) {

		super(context);
		setText("Pubblicità");
		setGravity(Gravity.CENTER);
		setTextColor(0xFFFFFFFF);
		setBackgroundColor(0xFF1565C0);
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdSize(AdSize adSize) {

		float density = getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
	}

	public void setAdListener(AdListener adListener) {

		this.adListener = adListener;
	}

	/**
	 * Reports the ad loaded on the main thread, once the view is attached.
	 */
	public void loadAd(AdRequest request) {

		// Always reports success, ignoring the request and the unit id; the SDK's view fetches an
		// ad and may report failure.
		post(new Runnable() {

			public void run() {

				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}
}
