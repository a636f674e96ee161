/*
 * Opens the app against the replacement server and waits up to ten seconds for the shown card to
 * load. It then prints the card's region, its page and subpage counted from 1, and what the card
 * shows, and saves a frame of the window as a PNG.
 */
package com.evdavia.android.televideo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: opens the app in Robolectric, its host here, against the teletext server's
 * replacement, prints what the first card shows and writes a picture of the window to
 * target/televideo.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {

		Host.serve();
		Televideo activity = Robolectric.buildActivity(Televideo.class).setup().get();
		// The result is ignored: after a timeout it prints whatever the card shows at that point.
		Host.runUntil(activity, () -> Host.loaded(activity.pager.currentPage()));

		PageCard card = activity.pager.currentPage();
		// Gives the image size if a bitmap came, else the error text if it is visible, else the
		// not-existent text.
		String shown = card.bitmap != null ? "image " + card.bitmap.getWidth() + "x" + card.bitmap.getHeight() :
						((TextView) card.findViewById(card.findViewById(R.id.page_error).getVisibility() == View.VISIBLE ?
							R.id.page_error : R.id.page_not_existent)).getText().toString();
		System.out.println("Region " + card.pageSet + ", page " + card.pageNumber + "." + (card.subpageIndex + 1) + " shown: " + shown);

		try (OutputStream out = new FileOutputStream("target/televideo.png")) {
			Host.frame(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Host.stop();
	}
}
