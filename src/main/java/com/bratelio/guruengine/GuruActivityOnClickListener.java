/*
 * Dialog click listener that keeps the GuruActivity it is given at construction; its click handler
 * takes no action.
 */
package com.bratelio.guruengine;

import android.content.DialogInterface;

class GuruActivityOnClickListener implements android.content.DialogInterface.OnClickListener{
	
	final GuruActivity activity;
	
	GuruActivityOnClickListener(GuruActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
