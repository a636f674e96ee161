/*
 * Pager adapter that creates a SubpageView for each of the 900 positions and removes views when
 * the pager destroys them.
 */
package com.evdavia.android.televideo;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class SubpageAdapter extends PagerAdapter {

	private Televideo activity;
	private String region;
	
	public SubpageAdapter(Televideo activity, String region) {
		
		super();
		
		this.activity = activity;
		this.region = region;
	}

	/**
	 * One position per page, 100 to 999.
	 */
	@Override
	public final int getCount() {
		
		return 900;
	}

	@Override
	public final boolean isViewFromObject(View v, Object obj) {
		
		return v.equals(obj);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
	
		container.removeView((View) object);
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		
		// Position 0 is page 100, so position 5 builds page 105. The activity is passed both as
		// owner and as Context.
		View view = new SubpageView(activity, activity, region, position + 100);
		
		// The 5000 + position tag is how PagePager and Televideo find the SubpageView for the
		// current item.
		view.setTag(new Integer(5000 + position));
		container.addView(view);
		
		return view;		
	}
}
