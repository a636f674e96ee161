/*
 * Checks the main screen as it opens: a hidden action bar, the pager on item 0 with page 100's
 * view, and the activity as the listener of all seven buttons. It also checks the ad box, which
 * holds one AdView on a 360 dp screen and nothing on the default one, and page 100's image in the
 * card once loaded.
 */
package com.evdavia.android.televideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TelevideoTest {

	@After
	public void stopServer() {

		Host.stop();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void mainScreenOpensOnPage100WithAd() throws Exception {

		Host.serve();
		Televideo activity = Robolectric.buildActivity(Televideo.class).setup().get();

		assertFalse(activity.getActionBar().isShowing());
		assertEquals(0, activity.pager.getCurrentItem());
		// Tag 5000 is page 100.
		assertNotNull(activity.pager.findViewWithTag(5000));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.view_root)).indexOfChild(activity.pager));
		int[] buttons = {R.id.page_prev_button, R.id.page_next_button, R.id.subpage_prev_button, R.id.subpage_next_button,
						 R.id.goto_page_button, R.id.goto_home_button, R.id.app_menu_button};
		for (int id : buttons)
			assertEquals(activity, shadowOf((View) activity.findViewById(id)).getOnClickListener());

		ViewGroup ad = (ViewGroup) activity.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getChildAt(0) instanceof AdView);

		assertTrue(Host.runUntil(activity, () -> Host.loaded(activity.pager.currentPage())));
		PageCard card = activity.pager.currentPage();
		assertEquals(100, card.pageNumber);
		assertEquals(View.VISIBLE, card.findViewById(R.id.page_container).getVisibility());
		// The image view shows the same bitmap the card keeps.
		assertEquals(card.bitmap, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.page_image)).getDrawable()).getBitmap());
		assertTrue(card.bitmap.sameAs(Host.image("Nazionale/page-100.png")));
	}

	@Test
	public void smallScreenHasNoAd() {

		// No server is needed, since only the ad box is checked.
		Televideo activity = Robolectric.buildActivity(Televideo.class).setup().get();

		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
	}
}
