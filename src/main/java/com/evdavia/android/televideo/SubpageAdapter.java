package com.evdavia.android.televideo;

import android.support.v4.view.s;
import android.view.View;
import android.view.ViewGroup;

final class SubpageAdapter extends s {

	private Televideo activity;
	private String region;
	
	public SubpageAdapter(Televideo activity, String region) {
		
		super();
		
		this.activity = activity;
		this.region = region;
	}

	@Override
	public final boolean a(View v, Object obj) {
		
		return v.equals(obj);
	}

	@Override
	public final void a(ViewGroup container, int position, Object object) {
	
		container.removeView((View) object);
	}

	/**
	 * Position p shows page p + 100 and is tagged 5000 + p. Televideo and PagePager find the
	 * visible SubpageView by that tag.
	 */
	@Override
	public final Object a(ViewGroup container, int position) {
		
		View view = new SubpageView(activity, activity, region, position + 100);
		
		view.setTag(new Integer(5000 + position));
		container.addView(view);
		
		return view;		
	}
}
