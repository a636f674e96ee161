/*
 * Keypad dialog for typing a page number: digit buttons build the number, delete drops its last
 * digit, and go closes the dialog and passes the number to the activity's gotoPage. All twelve
 * buttons share this object as their click listener. onClick tells them apart by comparing the
 * clicked view with fields that onCreate fills, so those fields are only set once the dialog has
 * been created. The typed number lasts as long as this dialog instance.
 */
package com.evdavia.android.televideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class GotoPageDialog extends Dialog implements android.view.View.OnClickListener {

	private Televideo    activity;
	private TextView     keypadField;
	private View 	     button0;
	private View 	     button1;
	private View 	     button2;
	private View 	     button3;
	private View 	     button4;
	private View 	     button5;
	private View 	     button6;
	private View 	     button7;
	private View 	     button8;
	private View 	     button9;
	private View 	     deleteButton;
	private View 	     goButton;
	/**
	 * The typed value stays between 0 and 999, because appendDigit stops accepting digits once it
	 * reaches 100.
	 */
	private int          number        = 0;
	
	public GotoPageDialog(Televideo activity, Context context) {
		
		super(context);
		this.activity = activity;
	}

	private void updateDisplay() {
		
		// An empty entry shows "0", since number is an int and never blank.
		keypadField.setText("" + number);
	}

	/**
	 * A digit is appended only while number is below 100. Typing 1, 2, 3 gives 123, and further
	 * digits are then ignored.
	 */
	private void appendDigit(int digit) {
		
		if (number < 100) {
			
			number = number * 10 + digit;
			updateDisplay();
		}
	}
	
	public final void onClick(View v) {
		
		if (v == button0)
			appendDigit(0);
		else if (v == button1)
			appendDigit(1);
		else if (v == button2)
			appendDigit(2);
		else if (v == button3)
			appendDigit(3);
		else if (v == button4)
			appendDigit(4);
		else if (v == button5)
			appendDigit(5);
		else if (v == button6)
			appendDigit(6);
		else if (v == button7)
			appendDigit(7);
		else if (v == button8)
			appendDigit(8);
		else if (v == button9)
			appendDigit(9);
		else if (v == goButton) {
			
			// Entries below 100 are ignored, so a one- or two-digit entry leaves the dialog open.
			// The dialog is dismissed before the activity navigates.
			if (number >= 100) {
				
				this.dismiss();
				activity.gotoPage(number);
			}				
		}
		else if (v == deleteButton) {
			
			// Integer division drops the last digit: 123 becomes 12, and 5 becomes 0.
			number /= 10;
			updateDisplay();
		}
	}
	
	protected final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.insert_page_number);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		// The layout is inflated without a parent, and setContentView then gives it full width and
		// wrap-content height.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.keypad_dialog, null);
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// These lookups must come after setContentView, because findViewById searches the content
		// set just above.
		keypadField   = (TextView) findViewById(R.id.keypad_field);
		button0 	  = findViewById(R.id.Button0);
		button1       = findViewById(R.id.Button1);
	    button2       = findViewById(R.id.Button2);
	    button3 	  = findViewById(R.id.Button3);
	    button4 	  = findViewById(R.id.Button4);
	    button5 	  = findViewById(R.id.Button5);
	    button6 	  = findViewById(R.id.Button6);
	    button7 	  = findViewById(R.id.Button7);
	    button8 	  = findViewById(R.id.Button8);
	    button9 	  = findViewById(R.id.Button9);
	    goButton 	  = findViewById(R.id.ButtonGo);
	    deleteButton  = findViewById(R.id.ButtonDel);
	    
	    button0.setOnClickListener(this);
	    button1.setOnClickListener(this);
	    button2.setOnClickListener(this);
	    button3.setOnClickListener(this);
	    button4.setOnClickListener(this);
	    button5.setOnClickListener(this);
	    button6.setOnClickListener(this);
	    button7.setOnClickListener(this);
	    button8.setOnClickListener(this);
	    button9.setOnClickListener(this);
	    goButton.setOnClickListener(this);
	    deleteButton.setOnClickListener(this);
	}
}
