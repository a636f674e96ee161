/*
 * Holds one tappable area's coordinates and its target page and subpage.
 */
package com.evdavia.android.televideo;

public final class PageLink {

	public double left, top, right, bottom;
	public int    page, subpage;
	
	public PageLink(Televideo activity) {}
}
