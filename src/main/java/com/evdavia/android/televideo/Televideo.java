/*
 * Main activity. It builds the screen with an optional banner ad and a PagePager over pages 100 to
 * 999, then routes button, link and menu actions. Page numbers map to pager positions as number -
 * 100. The current SubpageView is always found by its tag, 5000 + current item, and subpage moves
 * go to that view's vertical pager. Link buttons created by PageCard send their touches here:
 * touch down shows an indicator with the target, and release performs the click that navigates.
 * The menu saves the current card's bitmap to the media store, or writes it to a file and shares
 * it.
 */
package com.evdavia.android.televideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class Televideo extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	PagePager pager = null;
	
	/**
	 * One leading zero is added when n is below 10, so 7 gives "07" and 12 stays "12". The loop
	 * body runs once, and length does not enter the result.
	 */
	static String padNumber(int n, int length) {
		
		String ret = "" + n;
		for (int i = 1; i < 2; i++)
			if (n < 10)
				ret = "0" + ret;
		
		return ret;
	}
	
	private void hideIndicator() {
		
		TextView indicator = (TextView) this.findViewById(R.id.pagelink_indicator);
		AlphaAnimation anim = new AlphaAnimation(indicator.getAlpha(), 0);
		anim.setDuration(250);
		// fillAfter keeps the indicator at alpha 0 after the animation ends. The view's own alpha
		// property and visibility are not changed.
		anim.setFillAfter(true);
		indicator.startAnimation(anim);
	}
	
	private void showDialog(int icon, String title, String message) {

		// Shows an alert with a single OK button that closes it. Any exception while building or
		// showing the alert is swallowed.
		try {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
										 .setTitle(title)
										 .setMessage(message)
										 .setNeutralButton(android.R.string.ok, new DismissListener(this))
										 .show();
		}
		catch (Exception e) {
			
		}
	}
	
	private void moveSubpage(int delta) {
		
		// Looks up the SubpageView tagged 5000 + pager.getCurrentItem(), the tag scheme
		// SubpageAdapter uses when it creates one.
		SubpageView subpage = (SubpageView) pager.findViewWithTag(new Integer(5000 + pager.getCurrentItem()));
		System.out.println("NEW SUBPAGE: " + (subpage.subpage + delta));
		
		// Only the lower bound is checked here, so moving up from subpage 0 does nothing.
		if (subpage.subpage + delta >= 0)
			subpage.pager.setCurrentPage(subpage.subpage + delta);
	}
	
	/**
	 * Only pages 100 to 999 are accepted. Page N maps to pager position N - 100, so 105 goes to 5.
	 * The flag is true only for a target one position from pager.getCurrentItem().
	 */
	final void gotoPage(int number) {

		if (number >= 100 && number <= 999)
			pager.setCurrentItem(number - 100, Math.abs(number - 100 - pager.getCurrentItem()) == 1);
	}
	
	public void onClick(View v) {

		// Link buttons carry a PageLink tag. All other views are handled by their id.
		if (v.getTag() != null && v.getTag() instanceof PageLink) {
			
			PageLink link = (PageLink) v.getTag();
			hideIndicator();

			// A link to another page switches pages. A link to the current page only moves the
			// vertical pager, and only when the target subpage differs from the current one.
			if (link.page != 100 + pager.getCurrentItem())
				gotoPage(link.page);

			else {

				SubpageView subPage = (SubpageView) pager.findViewWithTag(new Integer(5000 + pager.getCurrentItem()));
				if (link.subpage != subPage.subpage)
					subPage.pager.setCurrentPage(link.subpage);
			}
		}
		else
			switch (v.getId()) {
			
				case R.id.goto_home_button:
					gotoPage(100);
					break;
				
				case R.id.goto_page_button:
					new GotoPageDialog(this, this).show();
					break;
					
				case R.id.page_prev_button:
					// From page 100, "previous" asks for 99, and from 999, "next" asks for 1000.
					// gotoPage rejects both, so nothing moves.
					gotoPage(100 + pager.getCurrentItem() - 1);
					break;
					
				case R.id.page_next_button:
					gotoPage(100 + pager.getCurrentItem() + 1);
					break;
					
				case R.id.subpage_prev_button:
					moveSubpage(-1);
					break;
					
				case R.id.subpage_next_button:
					moveSubpage(1);
					break;
					
				// PageCard registers its error view with this listener, so tapping an error
				// reloads the current card and retries the link fetch.
				case R.id.page_error:
					pager.reload();
					break;
				
				case R.id.app_menu_button:
					System.out.println("OPEN OPTIONS MENU");
					openOptionsMenu();
					break;
			}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        // Orientamento portrait obbligatorio se richiesto dalle risorse
        
        if (getResources().getBoolean(R.bool.portrait_only)) 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        
        setContentView(R.layout.main);
        ViewGroup vg = (ViewGroup) findViewById(R.id.view_root);
        
        // SOLO SE LE DIMENSIONI DELLO SCHERMO LO PERMETTONO, INSERISCI PUBBLICITA' ADMOB!
        
        if (getWindowManager().getDefaultDisplay().getHeight() >= 480 ||
    		getWindowManager().getDefaultDisplay().getWidth() >= 480) {
        	
        	ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad);
	    	// Looking up the tag first avoids adding a second ad when the container already holds
	    	// one.
	    	AdView ad = (AdView) adContainer.findViewWithTag("AdMobView");
	    	
	    	if (ad == null) {
				
	    		try {  
	    			
	    			adContainer.removeAllViews();
	    			// If the Play Services class is missing, this throws ClassNotFoundException.
	    			// The catch below then lets the activity continue without an ad.
	    			Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
					ad = new AdView(this);
					
					ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					ad.setAdSize(AdSize.BANNER);
		    		ad.setTag("AdMobView");		    		
		    		// The listener makes the container visible only once an ad has actually
		    		// loaded.
		    		ad.setAdListener(new AdVisibilityListener(adContainer));
	    			
		    		adContainer.addView(ad);
					ad.setVisibility(View.VISIBLE);
							    		
		    		AdRequest adRequest = new AdRequest.Builder().build();
		    		ad.loadAd(adRequest);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	    	}
        }
        
    	// The region string is passed on to the adapter, every SubpageView and the link-map URL.
    	// Index 0 puts the pager first in the root layout.
    	pager = new PagePager(this, this, "Nazionale");
    	vg.addView(pager, 0);

    	// Ora si aggiungono i vari listener ai bottoni.
    	
    	findViewById(R.id.page_next_button).setOnClickListener(this);	
    	findViewById(R.id.page_prev_button).setOnClickListener(this);	
    	findViewById(R.id.subpage_next_button).setOnClickListener(this);	
    	findViewById(R.id.subpage_prev_button).setOnClickListener(this);
    	findViewById(R.id.goto_page_button).setOnClickListener(this);
    	findViewById(R.id.goto_home_button).setOnClickListener(this);
    	findViewById(R.id.app_menu_button).setOnClickListener(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    // These item ids, 3 to 6, are the cases handled in onOptionsItemSelected.
	    menu.add(0, 3, 0, R.string.menu_save).setIcon(android.R.drawable.ic_menu_save);
	    menu.add(0, 4, 0, R.string.menu_regions).setIcon(android.R.drawable.ic_menu_compass);
	    menu.add(0, 5, 0, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
	    menu.add(0, 6, 0, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);

	    super.onCreateOptionsMenu(menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) { 
	    
	    	// Saving needs a decoded bitmap on the current card. Without one nothing happens, but
	    	// the item still counts as handled.
	    	case 3:
	    		
	    		if (pager.currentPage() != null && pager.currentPage().bitmap != null) {
	    			
	    			try {    				
	    				PageCard page = pager.currentPage();
	    				
	    				ContentValues values = new ContentValues();
	    				Calendar now = Calendar.getInstance();
	    				// The name has the form tv_set_page_DDMMYYYY_HHMM.jpg. Day, month, hour
	    				// and minute are padded to two digits, and the month gets 1 added because
	    				// Calendar months start at 0.
	    				String filename = "tv_" + page.pageSet + "_" + page.pageNumber + "_" + 
	    								  padNumber(now.get(Calendar.DAY_OF_MONTH), 2) +
	    								  padNumber(now.get(Calendar.MONTH) + 1, 2) +
	    								  now.get(Calendar.YEAR) + "_" + padNumber(now.get(Calendar.HOUR_OF_DAY), 2) +
	    								  padNumber(now.get(Calendar.MINUTE), 2) + ".jpg";
	    				
	    				values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);	    			
	    				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

	    				// insert creates a media store entry and returns its Uri. The JPEG is
	    				// written into it at quality 100. Any exception during the save shows the
	    				// error dialog instead of the toast.
	    				Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    				OutputStream os = getContentResolver().openOutputStream(uri);
    			    	     				
	    				page.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
	    				
	    				os.flush();
	    				os.close();
	    				
	    				Toast.makeText(this, R.string.confirm_page_save, Toast.LENGTH_SHORT).show();
	    			}
	    			catch (Exception e) {
	    				
	    				e.printStackTrace(); 
	    				
	        			showDialog(android.R.drawable.ic_dialog_alert,  getResources().getString(R.string.error_title), getResources().getString(R.string.error_page_save));
					}
	    		}
	    		
	    		return true;
	    		
	    	case 4:
	    		
	    		new RegionDialog(this, this).show();
	    		return true;
	    	
	    	case 5:
	    		
	    		// Refresh reloads the current card's image and, if they are not loaded yet, its
	    		// links.
	    		pager.reload();
	    		return true;

	    	case 6:
	    		
	    		if (pager.currentPage() != null && pager.currentPage().bitmap != null) {
	    			
	    			Bitmap bitmap = pager.currentPage().bitmap;
	    			final Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    			share.setType("image/*");
	    				
	    			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	    				
	    			// Each share writes to the same file in the external storage root, replacing
	    			// the previous one, and passes it as a file Uri in EXTRA_STREAM.
	    			String file = Environment.getExternalStorageDirectory() + File.separator + "pagina_televideo.jpg";
	    			File f = new File(file);
	    				
	    			FileOutputStream fo = null;
	    				
	    			try {
	    				f.createNewFile();
	    				fo = new FileOutputStream(f);
	    				fo.write(bytes.toByteArray());
	    				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
	    					
	    				startActivity(Intent.createChooser(share, getResources().getString(R.string.share_title)));
	    			}
	    			catch (IOException e) {
	    				
	    				Toast.makeText(this, R.string.share_error_message, Toast.LENGTH_SHORT).show();
	    				e.printStackTrace();
	    			}
	    			finally {
	    				
	    				try {
	    					
	    					// fo is still null if file creation failed. The exception from close
	    					// is then swallowed by the catch below.
	    					fo.close();
	    				}
	    				catch (Exception e) {
	    					
	    					
	    				}
	    			}
	    		}
	    		
	    		return true;
	    	
	    	default: 
	    		return super.onOptionsItemSelected(item);
	    }
    }

	/* ON TOUCH: sulle aree di link mostra l'indicatore della pagina collegata e apre il link al rilascio */
	
	public boolean onTouch(View v, MotionEvent event) {
		
		System.out.println("TOUCH");
		
		// Only link buttons are handled. Returning true consumes the event, so the button's own
		// click handling never sees it, and ACTION_UP calls performClick itself.
		if (v.getTag() != null && v.getTag() instanceof PageLink) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				System.out.println("touchdown");
				
				PageLink link = (PageLink) v.getTag();
				
				TextView indicator = (TextView) this.findViewById(R.id.pagelink_indicator);
				indicator.setVisibility(View.VISIBLE);
				// Subpage 0 shows just the page number. Other subpages show a one-based suffix, so
				// page 103 subpage 1 shows "103.2".
				indicator.setText(link.page + (link.subpage > 0 ? "." + (link.subpage + 1) : ""));
				
				AlphaAnimation anim = new AlphaAnimation(indicator.getAlpha(), 1);
				anim.setDuration(250);
				anim.setFillAfter(true);
				indicator.startAnimation(anim);
				
				return true;
			}				
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				
				System.out.println("touchcancel");
				
				hideIndicator();
				return true;
			}				
			else if (event.getAction() == MotionEvent.ACTION_UP) {
			
				System.out.println("touchup");
				
				// The indicator is not hidden here; onClick hides it when it handles the link.
				v.performClick();
				return true;
			}
		}
		
		// Other views and other actions, such as ACTION_MOVE, are left unhandled.
		return false;
	}
}
