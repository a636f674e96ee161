/*
 * Replaces the activity's pager with a new one for the tapped region, then closes the dialog.
 */
package com.evdavia.android.televideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

final class RegionClickListener implements AdapterView.OnItemClickListener {
    
    
    private RegionDialog dialog;
    
    
    RegionClickListener(RegionDialog dialog) {
        this.dialog = dialog;
    }
    
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Televideo activity = dialog.activity;
        
        // Position indexes the paths array, so it must match the order of the names array the
        // dialog lists.
        String region = activity.getResources().getStringArray(R.array.region_paths)[position];
        
        ((ViewGroup)activity.pager.getParent()).removeView(activity.pager);
        // The new pager goes in at index 0 of the root, where the old one is assumed to have sat,
        // so sibling order stays as before.
        ViewGroup mainView = (ViewGroup)activity.findViewById(R.id.view_root);
        activity.pager = new PagePager(activity, activity, region);
        mainView.addView(activity.pager, 0);
        
        dialog.dismiss();
    }
}
