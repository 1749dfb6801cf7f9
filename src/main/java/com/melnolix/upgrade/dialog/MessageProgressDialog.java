/*
 * Progress dialog that spins without a fixed end, cannot be dismissed by the user, and sets its
 * message and shows itself in one call.
 */
package com.melnolix.upgrade.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class MessageProgressDialog extends ProgressDialog {

	public MessageProgressDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setIndeterminate(true);
		this.setCancelable(false);
	}
	
	public void showWithMessage(String msg) {
		this.setMessage(msg);
		this.show();
	}
}
