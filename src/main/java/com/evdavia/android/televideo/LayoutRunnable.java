/*
 * Runnable that makes a SubpageView position its link buttons when the runnable is run from that
 * view's message queue.
 */
package com.evdavia.android.televideo;

final class LayoutRunnable implements Runnable {
	
	private SubpageView page = null;
	
	LayoutRunnable(SubpageView page) {
		
		this.page = page;
	}
	
	@Override
	public final void run() {

		page.layoutLinks();
	}
}
