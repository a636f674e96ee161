/*
 * Tests page-level behaviour of the main pager. It covers the not-existent text for a missing page
 * or subpage, the error text and its retry, and the previous, next and home buttons with their
 * bounds at 100 and 999. It also covers horizontal swipes and the keypad dialog for typing a page.
 * Tests that need images start the replacement server first, and the others open the activity
 * without it.
 */
package com.evdavia.android.televideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PagesTest {

	private Televideo activity;

	@After
	public void stopServer() {

		Host.stop();
	}

	private void open() {

		activity = Robolectric.buildActivity(Televideo.class).setup().get();
	}

	private void click(int id) {

		activity.findViewById(id).performClick();
	}

	private void assertNotExistent(PageCard card, String number) {

		TextView text = (TextView) card.findViewById(R.id.page_not_existent);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.page_container).getVisibility());
		// The message holds the page and the subpage counted from 1, as "100.2" for index 1.
		assertEquals(activity.getString(R.string.error_not_existent_page, number), text.getText().toString());
	}

	@Test
	public void missingPageAndSubpageShowNotExistent() throws Exception {

		Host.serve();
		open();
		// Index 1 is subpage 100.2, which has no image in the data.
		PageCard subpage = Host.card(activity, 100, 1);
		assertTrue(Host.runUntil(activity, () -> Host.loaded(subpage)));
		assertNotExistent(subpage, "100.2");

		activity.gotoPage(103);
		assertTrue(Host.runUntil(activity, () -> Host.loaded(Host.card(activity, 103, 0))));
		assertNotExistent(Host.card(activity, 103, 0), "103.1");
	}

	@Test
	public void loadErrorShowsRetryThatReloads() throws Exception {

		// Opened without serve, so the card must end in its error state.
		open();
		PageCard card = Host.card(activity, 100, 0);
		assertTrue(Host.runUntil(activity, () -> Host.loaded(card)));
		TextView error = (TextView) card.findViewById(R.id.page_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.error_loading_page, "100.1"), error.getText().toString());

		Host.serve();
		error.performClick();
		// The retry shows the loader at once and fetches again, now from the running server.
		assertEquals(View.VISIBLE, card.findViewById(R.id.page_loader).getVisibility());
		assertTrue(Host.runUntil(activity, () -> Host.loaded(card)));
		assertEquals(View.VISIBLE, card.findViewById(R.id.page_container).getVisibility());
		assertTrue(card.bitmap.sameAs(Host.image("Nazionale/page-100.png")));
		assertTrue(Host.requests.stream().anyMatch(uri -> uri.matches(".*/tt4web/Nazionale/page-100\\.png\\?\\d+")));
	}

	@Test
	public void pageButtonsMoveOnePageWithinRange() throws Exception {

		Host.serve();
		open();
		click(R.id.page_prev_button);
		// At page 100, previous stays there.
		assertTrue(Host.settleOn(activity, 100));

		click(R.id.page_next_button);
		assertTrue(Host.settleOn(activity, 101));
		PageCard card = Host.card(activity, 101, 0);
		assertTrue(Host.runUntil(activity, () -> Host.loaded(card)));
		assertTrue(card.bitmap.sameAs(Host.image("Nazionale/page-101.png")));
		click(R.id.page_prev_button);
		assertTrue(Host.settleOn(activity, 100));

		activity.gotoPage(105);
		click(R.id.goto_home_button);
		// Home goes back to 100 from any page.
		assertTrue(Host.settleOn(activity, 100));

		activity.gotoPage(999);
		click(R.id.page_next_button);
		// 999 is the last page (item 899), so next stays there.
		assertTrue(Host.settleOn(activity, 999));
	}

	@Test
	public void horizontalSwipeMovesOnePage() throws Exception {

		open();
		Host.frame(activity);
		// A 500 px drag to the left moves on to 101, and the same drag to the right returns to
		// 100.
		Host.drag(activity, 600, 600, 100, 600);
		assertTrue(Host.settleOn(activity, 101));
		Host.drag(activity, 100, 600, 600, 600);
		assertTrue(Host.settleOn(activity, 100));
	}

	@Test
	public void keypadGoesToTypedPage() {

		open();
		click(R.id.goto_page_button);
		GotoPageDialog keypad = (GotoPageDialog) ShadowDialog.getLatestDialog();
		TextView field = (TextView) keypad.findViewById(R.id.keypad_field);
		// Two digits and Go leave the keypad open, still showing "12".
		press(keypad, R.id.Button1, R.id.Button2, R.id.ButtonGo);
		assertTrue(keypad.isShowing());
		assertEquals("12", field.getText().toString());
		press(keypad, R.id.ButtonDel);
		assertEquals("1", field.getText().toString());
		// "1", "0" and "2" make 102, which is item 2, and close the keypad.
		press(keypad, R.id.Button0, R.id.Button2, R.id.ButtonGo);
		assertFalse(keypad.isShowing());
		assertEquals(2, activity.pager.getCurrentItem());

		click(R.id.goto_page_button);
		keypad = (GotoPageDialog) ShadowDialog.getLatestDialog();
		// A fourth digit is not taken, so 995 is entered, which is item 895.
		press(keypad, R.id.Button9, R.id.Button9, R.id.Button5, R.id.Button1, R.id.ButtonGo);
		assertEquals(895, activity.pager.getCurrentItem());
	}

	@Test
	public void keypadClosesOnBackOrOutsideTouch() {

		open();
		click(R.id.goto_page_button);
		GotoPageDialog keypad = (GotoPageDialog) ShadowDialog.getLatestDialog();
		press(keypad, R.id.Button1, R.id.Button0, R.id.Button5);
		keypad.onBackPressed();
		assertFalse(keypad.isShowing());

		click(R.id.goto_page_button);
		keypad = (GotoPageDialog) ShadowDialog.getLatestDialog();
		press(keypad, R.id.Button1, R.id.Button0, R.id.Button5);
		// Both back and a touch outside drop the typed 105 without moving the pager.
		keypad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(keypad.isShowing());
		assertEquals(0, activity.pager.getCurrentItem());
	}

	private static void press(GotoPageDialog keypad, int... buttons) {

		for (int id : buttons)
			keypad.findViewById(id).performClick();
	}
}
