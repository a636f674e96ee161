package com.evdavia.android.televideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import teletext.TeletextServer;

/**
 * What the start and the tests share: the teletext server's replacement, reached through the
 * proxy settings, and frames of the main looper and the window, as a screen would run them.
 */
final class Host {

	static final String DATA = "stubs/data";

	static HttpServer serve() throws IOException {

		HttpServer server = TeletextServer.start(new File(DATA));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	/**
	 * One frame: 16 ms of the main looper's clock, then the window drawn.
	 */
	static Bitmap frame(Activity activity) {

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Runs frames until done, or for at most ten seconds. Fetches answer on their own threads.
	 */
	static boolean runUntil(Activity activity, BooleanSupplier done) throws InterruptedException {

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

		byte[] data = Files.readAllBytes(new File(DATA, name).toPath());
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	static boolean loaded(PageCard card) {

		return card != null && card.findViewById(R.id.page_loader).getVisibility() != View.VISIBLE;
	}
}
