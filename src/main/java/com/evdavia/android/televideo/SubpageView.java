/*
 * One page: a vertical pager of PageCards, one per subpage, plus the clickable link areas for all
 * subpages. The constructor creates cards 0 to lookahead, and SubpageChangeListener adds more as
 * the user moves down. maxLoaded tracks the highest card index created, and card i must be child i
 * of the pager. Links are fetched once (loader guards against a second fetch), parsed by
 * parseLinks into one list per subpage, and placed on the existing cards by layoutLinks. This
 * happens again after each size change.
 */
package com.evdavia.android.televideo;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdavia.android.televideo.net.HttpFetcher;
import com.evdavia.android.televideo.view.VerticalPager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SubpageView extends FrameLayout {
	
	private Televideo activity;
	private String region;
	private int page;
	
	VerticalPager pager = null;
	int subpage = 0;
	/**
	 * Null until a fetch succeeds. Each entry is a list of PageLinks for the subpage at the same
	 * index.
	 */
	private ArrayList links = null;
	
	HttpFetcher loader = null;
	int lookahead = 2;
	int maxLoaded = 0;
	
	public SubpageView(Televideo activity, Context context, String region, int page) {

		super(context);
		
		this.activity = activity;
		this.page = page;
		this.region = region;
		
		setBackgroundColor(0xFF00);
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pager = new VerticalPager(context);
		
		// With lookahead 2 this creates cards 0, 1 and 2.
		for (int i = 0; i <= lookahead; i++)
			addSubpageView(i);
		
		pager.addPageListener(new SubpageChangeListener(this, activity));
		addView(pager);
		
		loadLinks();
	}
	
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);		
		// Placement is posted, so it runs after the size change, when getWidth and getHeight
		// return the new size.
		post(new LayoutRunnable(this));
	}

	final void loadLinks() {
		
		if (this.links == null && this.loader == null)
			this.loader = new HttpFetcher().execute("http://www.televideo.rai.it/televideo/pub/popupTelevideo.jsp?p=" + page + "&s=0&r=" + region + "&idmenumain=0&pagetocall=popupTelevideo.jsp", new LinksHandler(this));
	}
	
	final void addSubpageView(int index) {
		
		maxLoaded = Math.max(maxLoaded, index);
		PageCard card = new PageCard(activity, activity, region, page, index);
		
		pager.addView(card);
		// A card added after links were parsed gets its buttons at once. A card with no matching
		// map gets none.
		if (links != null && links.size() > index)
			card.placeLinks((ArrayList) links.get(index), getWidth(), getHeight());
	}
	
	final void parseLinks(String html) {
		
		// Only the text before "<body " is kept. If that marker is missing, links stays as it was.
		int start = html.indexOf("<body "); // uso solo l'header della pagina
		if (start >= 0) {
			
			html = html.substring(0, start);
			
			String animMapsRx = "rotator2\\.addImages\\((.*?)\\)";
			Matcher m = Pattern.compile(animMapsRx).matcher(html);
			
			if (m.find())
				html.substring(m.start(1), m.end(1)).split("png");
			
			// Each map block becomes one list of links, in document order. With default flags "."
			// stops at line breaks, so a block and each area tag must sit on one line to match.
			String rx = "<map.*?>(.*?)<\\/map>";
			m = Pattern.compile(rx).matcher(html);

			links = new ArrayList();
			while (m.find()) {
				
				String block = html.substring(m.start(1), m.end(1));
				rx = "<area COORDS=\"(\\d+),(\\d+),(\\d+),(\\d+)\" href=\"popupTelevideo\\.jsp\\?p=(\\d+)&s=(\\d+)&r=(.*?)\">";
			
				Matcher m2 = Pattern.compile(rx).matcher(block);
				ArrayList subPageLinks = new ArrayList();
				
				while (m2.find()) {
					
					PageLink link = new PageLink(activity);			
					
					link.left 		= Double.parseDouble (m2.group(1));
					link.top 		= Double.parseDouble (m2.group(2));
					link.right 		= Double.parseDouble (m2.group(3));
					link.bottom 	= Double.parseDouble (m2.group(4));
					link.page 		= Integer.parseInt   (m2.group(5));
					link.subpage	= Integer.parseInt   (m2.group(6));
					// Subpage numbers in the markup are one-based. The number is made zero-based
					// and clamped at 0, so s=1 and s=0 both give subpage 0.
					link.subpage    = Math.max(0, link.subpage - 1);
					subPageLinks.add(link);
				}	
				
				links.add(subPageLinks);
			}
		}
	}
	
	final void layoutLinks() {
		
		if (links != null) {
		
			// Only cards that exist and have a map are covered. With maxLoaded 2 and 5 maps, cards
			// 0 to 2 get links. An empty list gives -1, so nothing is placed.
			int upperLimit = Math.min(maxLoaded, links.size() - 1);
			
			for (int i = 0; i <= upperLimit; i++) {
				
				PageCard card = (PageCard) pager.getChildAt(i);
				card.placeLinks((ArrayList) links.get(i), this.getWidth(), this.getHeight());
			}
		}
	}
}
