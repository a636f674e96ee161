/*
 * Click listener for an alert button that just closes the dialog. The constructor argument is
 * ignored.
 */
package com.evdavia.android.televideo;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	DismissListener(Televideo televideo) {}

	public final void onClick(DialogInterface dialog, int which) {
    	
		dialog.dismiss();
	}
}
