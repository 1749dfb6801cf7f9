/*
 * Shows a scanned order's details in a dialog. As in AlertConfirmDialog, the constructor's show()
 * runs onCreate, so showOrderInfo and the other setters can look up views from the inflated layout
 * straight away. showOrderInfo formats ScanOrderInfo fields into string resources through the
 * saved Context, fills six labelled lines, toggles the tips row and reveals up to three detail
 * lines. The setters return this so calls can be chained.
 */
package com.solmelor.house.widget.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.model.ScanOrderInfo;

public class ScanOrderDialog extends Dialog {

	/**
	 * Used to format the labelled strings in showOrderInfo. It is assigned before show(), so it is
	 * already set when any setter runs.
	 */
	private Context context;
	public ScanOrderDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		this.context=context;
		show();
	}
	
	public ScanOrderDialog setTitleText(String text) {	
		TextView dialogtext = (TextView) this.findViewById(R.id.alert_order_list_dialog_title_text);
		dialogtext.setText(text);
		return this;
	}
	
	public ScanOrderDialog setConfirmClickListener(View.OnClickListener listener) {
		Button confirmbtn = (Button) this.findViewById(R.id.alert_order_list_dialog_confirm_btn);
		confirmbtn.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * Each line uses a format string resource with one argument, so the label comes from resources
	 * and only the value comes from info.
	 */
	public ScanOrderDialog showOrderInfo(ScanOrderInfo info){
		TextView content1 =(TextView) this.findViewById(R.id.alert_order_list_dialog_ordercode);
		content1.setText(context.getString(R.string.scan_orderlist_code, info.getCode()));
		
		TextView content2 =(TextView) this.findViewById(R.id.alert_order_list_dialog_cordercode);
		content2.setText(context.getString(R.string.scan_orderlist_ccode, info.getRelateBill1()));
		
		TextView content3 =(TextView) this.findViewById(R.id.alert_order_list_dialog_customer);
		content3.setText(context.getString(R.string.scan_orderlist_customer, info.getCustomerName()));
		
		TextView content4 =(TextView) this.findViewById(R.id.alert_order_list_dialog_vehicleNo);
		content4.setText(context.getString(R.string.scan_orderlist_vehicleNo, info.getVehicleNo()));
		
		TextView content5 =(TextView) this.findViewById(R.id.alert_order_list_dialog_order_desc);
		content5.setText(context.getString(R.string.scan_orderlist_order_desc, info.getDescription()));
		
		TextView content6 =(TextView) this.findViewById(R.id.alert_order_list_dialog_desc);
		content6.setText(context.getString(R.string.scan_orderlist_desc, info.getKpiDescription()));
		
		// The tips row is set both ways, so repeated calls with different orders keep it in step
		// with isBeMore.
		if(info.isBeMore()){
			LinearLayout tipsLayout=(LinearLayout) this.findViewById(R.id.alert_order_list_dialog_tips);
			tipsLayout.setVisibility(View.VISIBLE);
		}else{
			LinearLayout tipsLayout=(LinearLayout) this.findViewById(R.id.alert_order_list_dialog_tips);
			tipsLayout.setVisibility(View.GONE);
		}
		
		// TextUtils.isEmpty treats null and "" alike, and either leaves that line as the layout
		// has it. A line shown by an earlier call is not hidden again and keeps its old text when
		// the new detail is empty.
		if(!TextUtils.isEmpty(info.getOrderDetail1())){
			TextView content7 =(TextView) this.findViewById(R.id.alert_order_list_dialog_text1);
			content7.setVisibility(View.VISIBLE);
			content7.setText(info.getOrderDetail1());
		}
		
		if(!TextUtils.isEmpty(info.getOrderDetail2())){
			TextView content8 =(TextView) this.findViewById(R.id.alert_order_list_dialog_text2);
			content8.setVisibility(View.VISIBLE);
			content8.setText(info.getOrderDetail2());
		}
		
		if(!TextUtils.isEmpty(info.getOrderDetail3())){
			TextView content9 =(TextView) this.findViewById(R.id.alert_order_list_dialog_text3);
			content9.setVisibility(View.VISIBLE);
			content9.setText(info.getOrderDetail3());
		}
		
		return this;
	}
	

	/**
	 * Inflates the order layout during the constructor's show() and applies the transparent window
	 * background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alert_order_list_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
	}
}
