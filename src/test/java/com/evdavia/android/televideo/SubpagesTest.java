/*
 * Tests the vertical pager of subpages inside a page and the link buttons laid over a card.
 * Subpage buttons and drags move the pager and keep cards made ahead of the one shown. Links come
 * from the page's map fetch, show their target in an indicator while pressed, and on release go to
 * another page or switch subpage. Each test starts the replacement server and opens the activity,
 * and uses page 101 where subpages are needed.
 */
package com.evdavia.android.televideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubpagesTest {

	private Televideo activity;

	@Before
	public void open() throws Exception {

		Host.serve();
		activity = Robolectric.buildActivity(Televideo.class).setup().get();
	}

	@After
	public void stopServer() {

		Host.stop();
	}

	private SubpageView page101() throws InterruptedException {

		activity.findViewById(R.id.page_next_button).performClick();
		assertTrue(Host.settleOn(activity, 101));
		return Host.page(activity, 101);
	}

	/**
	 * True once the page's pager rests on the subpage and has told the page so.
	 */
	private boolean restsOn(SubpageView page, int subpage) throws InterruptedException {

		// Subpages stack vertically, so the rest position is the child's top.
		return Host.runUntil(activity, () -> page.subpage == subpage && page.pager.getScrollY() == page.pager.getChildAt(subpage).getTop());
	}

	private ViewGroup links(int page, int subpage) throws InterruptedException {

		PageCard card = Host.card(activity, page, subpage);
		ViewGroup links = (ViewGroup) card.findViewById(R.id.links_container);
		// Links are added after a separate map fetch, so the test waits for both the load and the
		// links.
		assertTrue(Host.runUntil(activity, () -> Host.loaded(card) && links.getChildCount() > 0));
		return links;
	}

	private void assertLink(View button, int page, int subpage) {

		// The subpage is counted from 0 and shown to the user as one more.
		PageLink link = (PageLink) button.getTag();
		assertEquals(page, link.page);
		assertEquals(subpage, link.subpage);
	}

	private void touch(View view, int action) {

		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Touches 5 px inside the view's top left, dispatched through the decor view so the window
		// finds the target.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
	}

	@Test
	public void subpageButtonsMoveAndCreateCardsAhead() throws Exception {

		SubpageView page = page101();
		activity.findViewById(R.id.subpage_prev_button).performClick();
		// Previous at the first subpage stays there.
		assertTrue(restsOn(page, 0));

		activity.findViewById(R.id.subpage_next_button).performClick();
		assertTrue(restsOn(page, 1));
		// There are four cards at subpage 1 and five at subpage 2, so two cards are always made
		// past the one shown.
		assertEquals(4, page.pager.getChildCount());
		PageCard card = Host.card(activity, 101, 1);
		assertTrue(Host.runUntil(activity, () -> Host.loaded(card) && Host.loaded(Host.card(activity, 101, 3))));
		assertTrue(card.bitmap.sameAs(Host.image("Nazionale/page-101.2.png")));

		activity.findViewById(R.id.subpage_next_button).performClick();
		assertTrue(restsOn(page, 2));
		assertEquals(5, page.pager.getChildCount());
		activity.findViewById(R.id.subpage_prev_button).performClick();
		assertTrue(restsOn(page, 1));
	}

	@Test
	public void verticalDragSettlesOnNextOrSameSubpage() throws Exception {

		SubpageView page = page101();
		// A 100 px drag up settles back on the same subpage; a 700 px drag moves to the next one.
		Host.drag(activity, 500, 900, 500, 800);
		assertTrue(restsOn(page, 0));
		Host.drag(activity, 500, 900, 500, 200);
		assertTrue(restsOn(page, 1));
		assertEquals(4, page.pager.getChildCount());
	}

	@Test
	public void linkShowsItsTargetAndFollowsToAnotherPage() throws Exception {

		SubpageView page = Host.page(activity, 100);
		ViewGroup links = links(100, 0);
		assertEquals(3, links.getChildCount());
		assertLink(links.getChildAt(0), 101, 0);
		assertLink(links.getChildAt(1), 102, 1);
		assertLink(links.getChildAt(2), 101, 2);

		// A text with no body leaves the links as they were.
		page.parseLinks("<map><area COORDS=\"1,1,2,2\" href=\"popupTelevideo.jsp?p=200&s=1&r=Nazionale\"></map>");
		page.layoutLinks();
		Host.frame(activity);
		assertEquals(3, links.getChildCount());
		View button = links.getChildAt(2);
		assertLink(button, 101, 2);
		// Area 10,300,50,320 of 360x400, its size doubled.
		assertEquals(10 * page.getWidth() / 360.0, button.getX(), 1);
		assertEquals(300 * page.getHeight() / 400.0, button.getY(), 1);
		// Width 50 − 10 = 40 becomes 80 and height 320 − 300 = 20 becomes 40, each scaled from 360
		// x 400 to the page's size.
		assertEquals(80 * page.getWidth() / 360.0, button.getWidth(), 1);
		assertEquals(40 * page.getHeight() / 400.0, button.getHeight(), 1);

		TextView indicator = (TextView) activity.findViewById(R.id.pagelink_indicator);
		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		// Subpage index 2 shows as 101.3.
		assertEquals("101.3", indicator.getText().toString());
		touch(button, MotionEvent.ACTION_CANCEL);
		for (int i = 0; i < 20; i++)
			Host.frame(activity);
		Transformation shown = new Transformation();
		indicator.getAnimation().getTransformation(SystemClock.uptimeMillis(), shown);
		assertEquals(0f, shown.getAlpha(), 0);
		// A cancelled touch follows no link.
		assertEquals(0, activity.pager.getCurrentItem());

		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
		// Down then up follows the link to page 101.
		assertTrue(Host.settleOn(activity, 101));
	}

	@Test
	public void linkToOwnSubpageSwitchesSubpage() throws Exception {

		SubpageView page = page101();
		ViewGroup links = links(101, 0);
		assertEquals(2, links.getChildCount());
		assertLink(links.getChildAt(1), 100, 0);
		View button = links.getChildAt(0);
		assertLink(button, 101, 1);

		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
		assertTrue(restsOn(page, 1));
		// A link to a subpage of the shown page keeps the main pager on item 1.
		assertEquals(1, activity.pager.getCurrentItem());

		// Once laid out, the last card made, 3, is as far as a subpage past it goes.
		Host.frame(activity);
		((PageLink) button.getTag()).subpage = 9;
		button.performClick();
		assertTrue(restsOn(page, 3));
	}

	@Test
	public void failedMapFetchIsRetriedOnRefresh() throws Exception {

		// Stopping the server started in @Before makes the new activity's map fetch fail.
		Host.stop();
		activity = Robolectric.buildActivity(Televideo.class).setup().get();
		SubpageView page = Host.page(activity, 100);
		// The loader is cleared once the map fetch ends, whether it failed or not.
		assertTrue(Host.runUntil(activity, () -> page.loader == null));
		ViewGroup links = (ViewGroup) Host.card(activity, 100, 0).findViewById(R.id.links_container);
		assertEquals(0, links.getChildCount());

		Host.serve();
		// Reload fetches the map again, now from the running server.
		activity.pager.reload();
		assertEquals(3, links(100, 0).getChildCount());
		assertNull(page.loader);
	}
}
