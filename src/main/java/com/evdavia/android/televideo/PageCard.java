/*
 * One page image inside a SubpageView. The constructor inflates the card layout and starts loading
 * the image at once. PageImageHandler then shows the bitmap, a not-existent message or an error,
 * using showState. placeLinks overlays transparent buttons over the image. Their touches and
 * clicks go to the activity, which reads the PageLink stored in each button's tag. loadTask and
 * bitmap are package fields: the handler writes them, and the activity reads bitmap to save or
 * share the page.
 */
package com.evdavia.android.televideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdavia.android.televideo.net.HttpFetcher;

import java.util.ArrayList;
import java.util.Date;

final class PageCard extends FrameLayout {

	// ACCESSORI DI PAGE

	String pageSet;
	int pageNumber;
	/**
	 * subpageIndex is zero-based; labels and file names show it plus one.
	 */
	int subpageIndex;
	
	private Televideo activity = null;
	/**
	 * Set while a fetch is running; PageImageHandler sets it back to null when the result arrives.
	 */
	HttpFetcher loadTask = null;
	Bitmap bitmap = null;
		
	public PageCard(Televideo activity, Context context, String pageSet, int pageNumber, int subpageIndex) {
		
		super(context);
				
		this.activity = activity;
		
		this.pageSet = pageSet;
		this.pageNumber = pageNumber;
		this.subpageIndex = subpageIndex;
		
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LayoutInflater.from(context).inflate(R.layout.card, this);
		// The error view is clickable. The activity handles its id by reloading the current card.
		findViewById(R.id.page_error).setOnClickListener(activity);
		
		load(false);
	}
	
	/**
	 * Exactly one of the four state views ends up visible: the one whose id equals v. The other
	 * three are set to GONE.
	 */
	final void showState(int v) {
		
		int[] items = {R.id.page_loader, R.id.page_container, R.id.page_not_existent, R.id.page_error};
		
		for (int i = 0; i < items.length; i++) {
			
			View view = findViewById(items[i]);
			view.setVisibility(items[i] == v ? View.VISIBLE : View.GONE);
		}
	}
	
	final void showBitmap(Bitmap b) {
		
		ImageView image = (ImageView) findViewById(R.id.page_image);
		image.setImageBitmap(b);
		
		showState(R.id.page_container);
	}
	
	final void placeLinks(ArrayList links, int fatherWidth, int fatherHeight) {
		
		// Link coordinates are scaled to the container size. For a 720 by 800 container, xScale is
		// 2.0 and yScale is 2.0.
		double yScale = fatherHeight / 400.0, xScale = fatherWidth / 360.0;
		ViewGroup linksContainer = (ViewGroup) findViewById(R.id.links_container);
			
		// Old buttons are removed first, so calling this again on a resize does not stack buttons.
		linksContainer.removeAllViews();
		
		for (int i = 0; i < links.size(); i++) {
			
			PageLink link = (PageLink) links.get(i);
			
			// A link from left 10 to right 30 with xScale 2.0 gives (30 - 10) * 2.0 * 2.0 = 80
			// pixels wide, while its x position is 10 * 2.0 = 20.
			int width = (int) Math.round((link.right - link.left) * xScale * 2.0);
			int height = (int) Math.round((link.bottom - link.top) * yScale * 2.0);
					
			Button button = new Button(getContext());
			
			button.setOnTouchListener(activity);
			button.setOnClickListener(activity);

			button.setTag(link);
			button.setWidth(width);
			button.setHeight(height);
			button.setX((float) (link.left * xScale));
			button.setY((float) (link.top * yScale));
			// Alpha 0 keeps the button invisible while it still receives touches, so only the
			// image shows.
			button.setAlpha(0.0f);
			linksContainer.addView(button);
		}		
	}

	public final void load(boolean isReloading) {
		
		// Only the loader view is made visible here. The other state views keep their visibility
		// until the handler calls showState.
		findViewById(R.id.page_loader).setVisibility(View.VISIBLE);
		
		// Subpage 0 uses the plain page name. Any other index adds its one-based number, so index
		// 1 requests ".2".
		String pageURL = subpageIndex == 0 ? "http://www.televideo.rai.it/televideo/pub/tt4web/" + pageSet + "/page-" + pageNumber + ".png" :
											 "http://www.televideo.rai.it/televideo/pub/tt4web/" + pageSet + "/page-" + pageNumber + "." + (subpageIndex + 1) + ".png";

		// Appending the current time in milliseconds makes each reload URL different from the one
		// before.
		if (isReloading)
			pageURL += "?" + (new Date().getTime());
		
		loadTask = new HttpFetcher().execute(pageURL, new PageImageHandler(this));
	}
	
	@Override
	protected final void onMeasure(int width, int height) {
		
		super.onMeasure(width, height);
	}
}
