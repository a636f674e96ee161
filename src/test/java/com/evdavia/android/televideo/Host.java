/*
 * Runs the app against a local replacement of the teletext server and drives it frame by frame.
 * serve starts an HTTP server on loopback that answers from the data folder and logs each request
 * URI, then points Java's HTTP proxy properties at it, and stop shuts it down. frame moves the
 * main looper's clock 16 ms and draws the window. runUntil, drag and settleOn are made of frames,
 * so posted work and fetch results reach the views only as frames run.
 */
package com.evdavia.android.televideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import teletext.TeletextServer;

/**
 * What the start and the tests share: the teletext server's replacement, reached through the
 * proxy settings, and frames of the main looper and the window, as a screen would run them.
 */
final class Host {

	static final String DATA = "stubs/data";

	private static HttpServer server = null;

	/**
	 * The URIs that the replacement was asked for, in order.
	 */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Starts the replacement on a free loopback port and points the app's proxy settings at it.
	 */
	static void serve() throws IOException {

		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new TeletextServer(new File(DATA))).getFilters()
			  .add(Filter.beforeHandler("log", exchange -> requests.add(exchange.getRequestURI().toString())));
		server.start();
		// The list is static, so this drops entries left by an earlier test.
		requests.clear();
		// These are set after start so the port is known. stop leaves them set, so later fetches
		// go to the closed port and fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	/**
	 * Stops the replacement, if it runs: the app's fetches then fail.
	 */
	static void stop() {

		if (server != null)
			server.stop(0);
		server = null;
	}

	/**
	 * The window's picture, drawn anew on each frame and made again only when the window's size
	 * changes.
	 */
	private static Bitmap screen = null;

	/**
	 * One frame: 16 ms of the main looper's clock, then the window drawn.
	 */
	static Bitmap frame(Activity activity) {

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		View window = activity.getWindow().getDecorView();
		if (screen == null || screen.getWidth() != window.getWidth() || screen.getHeight() != window.getHeight())
			screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Cleared to transparent so nothing of the previous frame shows through.
		screen.eraseColor(0);
		window.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * Runs frames until done, or for at most ten seconds. Fetches answer on their own threads.
	 */
	static boolean runUntil(Activity activity, BooleanSupplier done) throws InterruptedException {

		// The loop is timed by the wall clock, while each frame also moves the looper clock 16 ms.
		// The 5 ms sleep gives fetch threads time to answer.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			frame(activity);
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	/**
	 * An image of the replacement's data, as the app decodes it.
	 */
	static Bitmap image(String name) throws IOException {

		// Decoded from the same bytes the server sends, so sameAs can compare it with what the app
		// shows.
		byte[] data = Files.readAllBytes(new File(DATA, name).toPath());
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * A finger dragged over the window from one point to another in ten frames, then lifted.
	 */
	static void drag(Activity activity, float fromX, float fromY, float toX, float toY) {

		View window = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Each move goes one tenth further: from 600 to 100, i = 1 gives 550 and i = 10 gives 100.
		// A frame before each move spaces the events 16 ms apart on the looper clock.
		for (int i = 1; i <= 10; i++) {
			frame(activity);
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
														 fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		frame(activity);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/**
	 * The view of a page, once the pager has made it.
	 */
	static SubpageView page(Televideo activity, int page) {

		// Tags are 5000 plus the item, and the item is page − 100, so page 100 has tag 5000.
		return (SubpageView) activity.pager.findViewWithTag(5000 + page - 100);
	}

	static PageCard card(Televideo activity, int page, int subpage) {

		SubpageView view = page(activity, page);
		// Null until the pager has made the page; getChildAt also gives null for a subpage card
		// not yet made.
		return view == null ? null : (PageCard) view.pager.getChildAt(subpage);
	}

	/**
	 * Runs frames until the pager rests on the page. It ends its scroll on the frame after.
	 */
	static boolean settleOn(Televideo activity, int page) throws InterruptedException {

		// The pager rests when scrollX is its width times the item, e.g. 720 for item 1 on a 720
		// px pager.
		boolean there = runUntil(activity, () -> activity.pager.getScrollX() == activity.pager.getWidth() * (page - 100));
		frame(activity);
		// A run that timed out gives false even if the item is right.
		return there && activity.pager.getCurrentItem() == page - 100;
	}

	static boolean loaded(PageCard card) {

		// True as soon as the loader is hidden, whether the card ended with an image, the error
		// text or the not-existent text. A null card gives false, so runUntil keeps waiting.
		return card != null && card.findViewById(R.id.page_loader).getVisibility() != View.VISIBLE;
	}
}
