/*
 * Receives the result of the link-map fetch for a SubpageView. An Exception is only logged. A byte
 * array is decoded, parsed into links and laid out.
 */
package com.evdavia.android.televideo;

import android.os.Handler;
import android.os.Message;

final class LinksHandler extends Handler {
	
	private SubpageView subpage;
	
	LinksHandler(SubpageView subpage) {
		
		this.subpage = subpage;
	}
	
	@Override
	public final void handleMessage(Message msg) {

		super.handleMessage(msg);
		
		if (msg.obj instanceof Exception) {
			
			System.out.println("Links exception");
		}			
		else {
			
			// The bytes are decoded with the platform default charset.
			subpage.parseLinks(new String((byte[]) msg.obj));
			subpage.layoutLinks();
		}
		
		// Clearing loader lets a later loadLinks start a new fetch. After a failure links is still
		// null, so a reload retries.
		subpage.loader = null;
	}
}
