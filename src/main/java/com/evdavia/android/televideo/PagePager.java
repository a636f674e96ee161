/*
 * Horizontal pager of all pages, backed by SubpageAdapter. reload and currentPage both find the
 * displayed SubpageView by the tag 5000 + current item, which SubpageAdapter sets. They then take
 * the card at that view's current subpage index in its vertical pager. These methods go through
 * activity.pager rather than this object.
 */
package com.evdavia.android.televideo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

final class PagePager extends ViewPager {
	
	private Televideo activity;
	
	public PagePager(Televideo activity, Context context, String region) {
		
		super(context);
		
		this.activity = activity;
		
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		this.setAdapter(new SubpageAdapter(activity, region));
	}
	
	public final void reload() {
		
		SubpageView subpage = (SubpageView) activity.pager.findViewWithTag(new Integer(5000 + activity.pager.getCurrentItem()));			
		PageCard card = (PageCard) subpage.pager.getChildAt(subpage.subpage);
		
		// The image is reloaded with a fresh URL. loadLinks starts a fetch only if links have not
		// been parsed yet and no fetch is running.
		card.load(true);
		subpage.loadLinks();
	}
	
	public final PageCard currentPage() {
		
		SubpageView subpage = (SubpageView) activity.pager.findViewWithTag(new Integer(5000 + activity.pager.getCurrentItem()));			
		return (PageCard) subpage.pager.getChildAt(subpage.subpage);
	}
}
