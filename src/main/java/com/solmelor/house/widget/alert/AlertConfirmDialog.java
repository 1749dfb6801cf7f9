/*
 * A confirmation dialog that is set up by chaining setters on a new instance. The constructor
 * calls show(), which runs onCreate and inflates the layout, so each setter can look up its views
 * as soon as the constructor returns. Each setter finds its view by id, changes it and returns
 * this. The title bar and each button become visible only through their setters, so parts that are
 * never set stay as the layout defines them.
 */
package com.solmelor.house.widget.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelor.house.R;

public class AlertConfirmDialog extends Dialog 
{

	/**
	 * Showing the dialog here is what lets the setters' findViewById calls work, because no
	 * content view exists before the first show().
	 */
	public AlertConfirmDialog(Context context) 
	{
		super(context, R.style.AlertDialogTheme);
		show();
	}
	
	/**
	 * The int overload takes a string resource id, which TextView resolves to text. Setting a
	 * title also reveals the title bar.
	 */
	public AlertConfirmDialog setTitleText(int title)
	{
		LinearLayout titlelayout = (LinearLayout) this.findViewById(R.id.alert_confirm_dialog_title_layout);
		titlelayout.setVisibility(View.VISIBLE);
		TextView dialogtitle = (TextView) this.findViewById(R.id.alert_confirm_dialog_title_text);
		dialogtitle.setText(title);
		return this;
	}

	public AlertConfirmDialog setTitleText(String title) 
	{
		LinearLayout titlelayout = (LinearLayout) this.findViewById(R.id.alert_confirm_dialog_title_layout);
		titlelayout.setVisibility(View.VISIBLE);
		TextView dialogtitle = (TextView) this.findViewById(R.id.alert_confirm_dialog_title_text);
		dialogtitle.setText(title);
		return this;
	}

	public AlertConfirmDialog setContentText(int content) 
	{
		TextView dialogtext = (TextView) this.findViewById(R.id.alert_confirm_dialog_content_text);
		dialogtext.setText(content);
		
		return this;
	}

	public AlertConfirmDialog setContentText(String content) 
	{
		TextView dialogtext = (TextView) this.findViewById(R.id.alert_confirm_dialog_content_text);
		dialogtext.setText(content);
		
		return this;
	}

	/**
	 * Button labels can only be set from resource ids.
	 */
	public AlertConfirmDialog setCancelText(int text) 
	{
		Button dismissbtn = (Button) this.findViewById(R.id.alert_confirm_dialog_cancel_btn);
		dismissbtn.setText(text);

		return this;
	}
	
	public AlertConfirmDialog setConfirmText(int text) 
	{
		Button dismissbtn = (Button) this.findViewById(R.id.alert_confirm_dialog_confirm_btn);
		dismissbtn.setText(text);
		
		return this;
	}
	
	/**
	 * Setting the cancel listener reveals both the shared button row and the cancel slot. The
	 * confirm slot stays as it was until setConfirmClickListener is called, so a dialog can show
	 * one button or two.
	 */
	public AlertConfirmDialog setCancelClickListener(View.OnClickListener listener) 
	{
		Button dismissbtn = (Button) this.findViewById(R.id.alert_confirm_dialog_cancel_btn);
		dismissbtn.setOnClickListener(listener);
		
		LinearLayout btnlayout = (LinearLayout) this.findViewById(R.id.alert_confirm_dialog_btn_layout);
		LinearLayout dismisslayout = (LinearLayout) this.findViewById(R.id.alert_confirm_dialog_cancel_layout);

		btnlayout.setVisibility(View.VISIBLE);
		dismisslayout.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertConfirmDialog setConfirmClickListener(View.OnClickListener listener) 
	{
		Button confirmbtn = (Button) this.findViewById(R.id.alert_confirm_dialog_confirm_btn);
		confirmbtn.setOnClickListener(listener);
		
		LinearLayout btnlayout = (LinearLayout) this.findViewById(R.id.alert_confirm_dialog_btn_layout);
		LinearLayout conirmlayout = (LinearLayout) this.findViewById(R.id.alert_confirm_dialog_confirm_layout);
		btnlayout.setVisibility(View.VISIBLE);
		
		conirmlayout.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Runs during the constructor's show(). It replaces the theme's window background with the
	 * transparent drawable.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alert_confirm_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
	}
}
