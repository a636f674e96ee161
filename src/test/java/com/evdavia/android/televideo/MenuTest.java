/*
 * Checks the four items of the app's options menu, each chosen by id 3 to 6. Save writes the shown
 * page as a JPEG through the shadow content resolver, regions swaps in a new pager for another
 * region, refresh fetches the shown card again and share starts a chooser for an image file. Each
 * test starts the replacement server, opens the activity and waits for card 100.1 to load. Page
 * 103 has no image in the data, and on it save and share do nothing.
 */
package com.evdavia.android.televideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * At 360 dp and xhdpi the window is 720 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuTest {

	private Televideo activity;

	@Before
	public void open() throws Exception {

		Host.serve();
		activity = Robolectric.buildActivity(Televideo.class).setup().get();
		// Every test starts from a loaded page 100, so the menu acts on a shown image.
		assertTrue(Host.runUntil(activity, () -> Host.loaded(Host.card(activity, 100, 0))));
	}

	@After
	public void stopServer() {

		Host.stop();
	}

	private void select(int item) {

		shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0);
	}

	private void showMissingPage() throws InterruptedException {

		// Page 103 has no image in the data, so its card ends showing the not-existent text.
		activity.gotoPage(103);
		assertTrue(Host.runUntil(activity, () -> Host.loaded(Host.card(activity, 103, 0))));
	}

	@Test
	public void menuButtonOpensFourItems() {

		// The menu opens as a window of its own, so the count of window roots grows by one.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		activity.findViewById(R.id.app_menu_button).performClick();
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);

		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(4, menu.size());
		int[] titles = {R.string.menu_save, R.string.menu_regions, R.string.refresh, R.string.menu_share};
		for (int i = 0; i < 4; i++)
			assertEquals(activity.getString(titles[i]), menu.findItem(3 + i).getTitle().toString());
	}

	@Test
	public void saveWritesShownPageToMediaStore() throws Exception {

		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The first insert's URI ends in 1 and the second's ends in 2, so each registered stream
		// catches what one save writes.
		resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg);
		select(3);

		assertEquals(1, resolver.getInsertStatements().size());
		ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
		// The name holds the region, the page number, today's date as ddMMyyyy and four digits.
		assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(
				"tv_Nazionale_100_" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "_\\d{4}\\.jpg"));
		assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
		BitmapFactory.Options saved = new BitmapFactory.Options();
		BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), saved);
		assertEquals("image/jpeg", saved.outMimeType);
		assertEquals(360, saved.outWidth);
		assertEquals(activity.getString(R.string.confirm_page_save), ShadowToast.getTextOfLatestToast());

		// A stream whose flush fails makes the second save fail after its insert, and the error
		// dialog must report it.
		resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), new ByteArrayOutputStream() {

			public void flush() throws IOException {

				throw new IOException("disk full");
			}
		});
		select(3);
		assertEquals(activity.getString(R.string.error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(activity.getString(R.string.error_page_save), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		showMissingPage();
		select(3);
		// Two inserts: the first save and the failed one. The missing page added none.
		assertEquals(2, resolver.getInsertStatements().size());
	}

	@Test
	public void regionPickReplacesPager() throws Exception {

		select(4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker's list is the first child of the dialog's content view.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		String[] regions = activity.getResources().getStringArray(R.array.regions);
		assertEquals(regions.length, list.getAdapter().getCount());
		assertEquals("Lombardia", list.getAdapter().getItem(9));

		PagePager old = activity.pager;
		// Position 9 is Lombardia, as the adapter check above shows.
		list.performItemClick(null, 9, 9);
		assertFalse(dialog.isShowing());
		assertNotSame(old, activity.pager);
		// The new pager takes the old one's place at index 0 of view_root.
		assertEquals(activity.pager, ((ViewGroup) activity.findViewById(R.id.view_root)).getChildAt(0));
		assertTrue(Host.runUntil(activity, () -> Host.loaded(Host.card(activity, 100, 0))));
		PageCard card = Host.card(activity, 100, 0);
		assertEquals("Lombardia", card.pageSet);
		assertTrue(card.bitmap.sameAs(Host.image("Lombardia/page-100.png")));
		// The request URI is absolute because it came through the proxy, and the region names the
		// data folder.
		assertTrue(Host.requests.contains("http://www.televideo.rai.it/televideo/pub/tt4web/Lombardia/page-100.png"));
	}

	@Test
	public void refreshFetchesShownCardAgain() throws Exception {

		PageCard card = Host.card(activity, 100, 0);
		select(5);
		// Refresh shows the loader at once, before the fetch answers.
		assertFalse(Host.loaded(card));
		assertTrue(Host.runUntil(activity, () -> Host.loaded(card)));
		assertTrue(card.bitmap.sameAs(Host.image("Nazionale/page-100.png")));
		// Refresh adds a numeric query. The replacement reads only the path, so the same image
		// comes back.
		assertTrue(Host.requests.stream().anyMatch(uri -> uri.matches(".*/tt4web/Nazionale/page-100\\.png\\?\\d+")));
	}

	@Test
	public void shareSendsPageImage() throws Exception {

		select(6);
		// getNextStartedActivity takes the intent off the queue, so a later null means nothing new
		// was started.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File file = new File(Environment.getExternalStorageDirectory(), "pagina_televideo.jpg");
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(360, BitmapFactory.decodeFile(file.getPath()).getWidth());

		// A directory in the file's place makes writing the image fail, so share starts nothing
		// and shows a toast instead.
		file.delete();
		file.mkdir();
		select(6);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.share_error_message), ShadowToast.getTextOfLatestToast());

		showMissingPage();
		select(6);
		// The not-existent page starts no share either.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
