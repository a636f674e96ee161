/*
 * Turns the result of a page image fetch into the state of a PageCard. It expects msg.obj to be
 * either an Exception or a byte array. A fetch error shows the error view. Bytes that
 * BitmapFactory cannot decode show the not-existent view. A decoded bitmap is kept on the card and
 * displayed. loadTask is cleared in every branch.
 */
package com.evdavia.android.televideo;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class PageImageHandler extends Handler {
	
	private PageCard page;
	
	PageImageHandler(PageCard page) {
		
		this.page = page;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		
		if (msg.obj instanceof Exception) {
				
			TextView error = (TextView) page.findViewById(R.id.page_error);
			// The label is page.subpage with a one-based subpage number, for example "105.1" for
			// subpageIndex 0.
			error.setText(page.getResources().getString(R.string.error_loading_page, page.pageNumber + "." +  (page.subpageIndex + 1)));
			page.showState(R.id.page_error);
		}
		else {
			
			byte[] data = (byte[]) msg.obj;
			// decodeByteArray returns null for data that is not an image, and that null selects
			// the not-existent branch below.
			page.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			if (page.bitmap == null) {
				
				TextView errorNonEsistente = (TextView) page.findViewById(R.id.page_not_existent);
				errorNonEsistente.setText(page.getResources().getString(R.string.error_not_existent_page, page.pageNumber + "." +  (page.subpageIndex + 1)));
				page.showState(R.id.page_not_existent);
			}
			else
				page.showBitmap(page.bitmap);
		}
			
		page.loadTask = null;
	}
}
