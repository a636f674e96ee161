/*
 * Listens for subpage changes in a SubpageView's vertical pager. It records the new index and adds
 * cards so that lookahead cards exist beyond it.
 */
package com.evdavia.android.televideo;

import com.evdavia.android.televideo.view.PageListener;

final class SubpageChangeListener implements PageListener {
	
	private SubpageView page;
	
	SubpageChangeListener(SubpageView page, Televideo activity) {

		this.page = page;
	}
	
	@Override
	public final void onPageChanged(int i) {
		
			if (i != page.subpage) {
				
				page.subpage = i;
				
				// With maxLoaded 2 and lookahead 2, moving to subpage 1 adds card 3. Moving back
				// to 0 gives a range from 3 to 2, so nothing is added.
				int firstNewIndex = page.maxLoaded + 1;
				int lastNewIndex = page.subpage + page.lookahead;
				
				for (int card = firstNewIndex; card <= lastNewIndex; card++)
					page.addSubpageView(card);
				
				System.out.println("New subpage: " + page.subpage);
			}
	}
}
