/*
 * Makes a given view visible once an ad has loaded. A failed load leaves the view as it is, and
 * any exception from the visibility change is swallowed.
 */
package com.evdavia.android.televideo;

import android.view.View;

import com.google.android.gms.ads.AdListener;

public final class AdVisibilityListener extends AdListener {

	private View view = null;
	
	public AdVisibilityListener(View view) {
		
		this.view = view;
	}
	
	@Override
	public final void onAdFailedToLoad(int error_code) {
		
		
	}
	
	@Override
	public final void onAdLoaded() {
		
		try {
			
			this.view.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			
		}
	}
}
