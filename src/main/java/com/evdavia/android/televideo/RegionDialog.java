/*
 * Shows a cancelable dialog listing region names, tapped or dismissed by touching outside. Taps go
 * to a RegionClickListener that reaches through the activity held here to swap the pager.
 */
package com.evdavia.android.televideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

final class RegionDialog extends Dialog {
    
    
    /**
     * Read by the click listener to reach the activity's pager and resources.
     */
    final Televideo activity;
    
    
    public RegionDialog(Televideo activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.choose_region);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        ListView regionsList = new ListView(getContext());
        // The listener is built from this dialog so it can both reach the activity and dismiss the
        // dialog.
        regionsList.setOnItemClickListener(new RegionClickListener(this));
        // List position maps one to one onto the paths array the listener indexes, so both arrays
        // must keep the same order.
        regionsList.setAdapter(new ArrayAdapter(
                getContext(),
                android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.regions)));
        regionsList.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(regionsList);
    }
}
