/*
 * Builds a form screen from the DUI entries carried by the launching intent, and submits what the
 * user enters. onCreate picks the message source from the TaskFlagKey extra. It then lays out
 * input views, registered in viewsByName by entry name, and buttons two per row. A button press
 * runs submitUi, which merges hidden entries, typed values, a location, a scan result and uploaded
 * image names into a UMessage, then sends it through the request chosen by taskFlag. Replies come
 * back by request code to onDataResponse, showError and onSpecialResponse, which re-enable
 * pendingButton and then close with RESULT_OK, toast, or ask for confirmation and resubmit. Photos
 * come from the camera or gallery through onActivityResult and are uploaded under request code 22;
 * they are kept as grid tiles in imageItems alongside their uploaded names in imageList.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnolix.android.common.component.image.ImageCallback;
import com.melnolix.android.common.component.image.ImageLoader;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.DateUtils;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.NumberUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.ImageGridAdapter2;
import com.solmelor.house.activity.adapter.ImageRemoveCallback;
import com.solmelor.house.application.MelnolixWLHouseApplication;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DUI;
import com.solmelor.house.model.UMessage;
import com.solmelor.house.model.UUI;
import com.solmelor.house.model.UpdateAttachment;
import com.solmelor.house.request.DriverRequest;
import com.solmelor.house.request.LocationScanRequest;
import com.solmelor.house.request.SessionRequest;
import com.solmelor.house.utils.FileUtils;
import com.solmelor.house.widget.alert.AlertConfirmDialog;
import com.solmelor.house.widget.gridview.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TaskUIConfirmActivity extends BasicActivity implements ImageRemoveCallback {
	/**
	 * Maps each input entry's name to the view holding its value, in layout order, so submitUi
	 * reads the values in that order; a repeated name keeps only the last view.
	 */
	Map<String, View> viewsByName = new LinkedHashMap<String, View>();
	/**
	 * Directory for camera temp files, set in onCreate to the system path plus DCIM.
	 */
	public String saveDir = null;
	private DMessage message = null;
	/**
	 * Sent as the value of the 超围栏签收 entry when the pressed button has that name.
	 */
	private String fenceValue = "0";
	/**
	 * Value sent for the hidden entry named 拦截提醒. onCreate seeds it from the last hide entry, and
	 * the confirm dialog sets it to "1" before resubmitting.
	 */
	private String confirmFlag = "0";
	/**
	 * Button disabled while its request is in flight; each reply handler for codes 2, 23, 24 and
	 * 25 re-enables it, as does a failed validation.
	 */
	private Button pendingButton = null;
	/**
	 * Entry last submitted, reused when onSpecialResponse asks for confirmation.
	 */
	private DUI currentUi = null;
	public BaseAdapter imageAdapter;
	/**
	 * Grid tile for the photo being uploaded; it joins imageItems only once request 22 succeeds.
	 */
	private HashMap<String, Object> pendingImageItem = new HashMap<String, Object>();
	/**
	 * Grid tiles: photo items (type 0) followed by the add tile (type 1) that an lpi entry
	 * creates.
	 */
	private List<Map<String, Object>> imageItems = new ArrayList<Map<String, Object>>();
	/**
	 * Values returned by uploads, sent as JSON in the images entry; removals drop the same index
	 * here as in imageItems.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Static so that the picker's 取消 choice can dismiss the dialog created in showImagePicker.
	 */
	static AlertDialog pickerDialog = null;
	Long sessionId;
	Long taskId;
	private Uri cameraUri;
	public String taskFlag = "";
	String textFieldName;
	String scanName;

	/**
	 * Inserts at the given index, so onCreate can stack views in DUI order ahead of any child
	 * already at that position.
	 */
	private void addViewToLayout(View view, int index) {
		LinearLayout uiLayout = (LinearLayout) findViewById(R.id.ui_relativeLayout);
		uiLayout.addView(view, index);
	}

	/**
	 * Adds a button for a button-type entry. Its height is 40dp converted to pixels (density 2.0
	 * gives 80px), and weight 1 lets two buttons share a row. The entry type decides the click: b
	 * submits at once, ub compares versions, and lb and lbi first wait for a location.
	 */
	private void addButton(LinearLayout layout, final DUI dui, boolean isRight) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (40 * context.getResources().getDisplayMetrics().density), 1);

		if (isRight) {
			layoutParams.gravity = Gravity.RIGHT;
			layoutParams.rightMargin = 5;
			layoutParams.topMargin = 10;
		} else {
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.leftMargin = 30;
			layoutParams.topMargin = 10;
		}

		final Button button = new Button(this);
		button.setBackgroundResource(R.drawable.corners_theme_blue);
		button.setText(dui.getName());
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("b".equals(dui.getType())) {
					// Disabling before the request stops a second tap from sending twice; the
					// reply handlers re-enable the button.
					button.setEnabled(false);
					pendingButton = button;
					submitUi(dui, false);

				} else if ("ub".equals(dui.getType())) {

					// The entry value holds the required version: if the app is up to date the
					// screen simply closes, otherwise the upgrade check runs.
					if (isVersionUpToDate(dui.getValue())) {
						finish();

					} else {
						MelnolixWLHouseApplication.getInstance().upgradeManager.checkUpgradeWithMessage(TaskUIConfirmActivity.this, getResources().getString(R.string.setting_about_new_version));
					}
				} else if ("lb".equals(dui.getType())) {
					// startLocation delivers the location to this handler as msg.obj. Its text
					// becomes the entry value and is sent as the 定位点 entry, because isLb is true.
					Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							button.setEnabled(false);
							dui.setValue(msg.obj.toString());
							pendingButton = button;
							submitUi(dui, true);
						}
					};
					startLocation(handler, getApplicationContext());
				} else if ("lbi".equals(dui.getType())) {
					Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							button.setEnabled(false);
							dui.setValue(msg.obj.toString());
							pendingButton = button;
							submitUi(dui, true);
						}
					};
					// Unlike lb, lbi disables the button before the location arrives, so the
					// button cannot be pressed again while waiting.
					button.setEnabled(false);
					startLocation(handler, getApplicationContext());
				}

			}
		});

		// isRight is false for the second button of a row, which alone gets left padding.
		if (!isRight) {
			button.setPadding(10, 0, 0, 0);
		}
		layout.addView(button, layoutParams);
	}

	/**
	 * Builds the input view for one entry at insertIndex and registers, under the entry name, the
	 * view that submitUi reads; an unknown type adds nothing.
	 */
	private void addInputView(final DUI dui, int insertIndex) {
		LinearLayout uiLayout = (LinearLayout) findViewById(R.id.ui_relativeLayout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = 10;
		layoutParams.leftMargin = 30;
		layoutParams.rightMargin = 20;

		if ("i".equals(dui.getType())) {
			EditText inputField = new EditText(this);
			// Type i takes whole numbers only.
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputField.setSingleLine(true);
			inputField.setHint(dui.getName());
			inputField.setPadding(10, 0, 0, 0);
			uiLayout.addView(inputField, insertIndex, layoutParams);
			viewsByName.put(dui.getName(), inputField);
		} else if ("d".equals(dui.getType())) {
			EditText inputField = new EditText(this);
			// A number keyboard that also takes a decimal point.
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			inputField.setSingleLine(true);
			inputField.setHint(dui.getName());
			inputField.setPadding(10, 0, 0, 0);
			uiLayout.addView(inputField, insertIndex, layoutParams);
			viewsByName.put(dui.getName(), inputField);
		} else if ("s".equals(dui.getType())) {
			EditText inputField = new EditText(this);
			inputField.setHint(dui.getName());
			inputField.setPadding(10, 0, 0, 0);
			uiLayout.addView(inputField, insertIndex, layoutParams);
			// textFieldName and scanName keep only the name of the latest such entry.
			textFieldName = dui.getName();
			viewsByName.put(dui.getName(), inputField);
		} else if ("st".equals(dui.getType())) {
			// For scan fields the EditText, not the inflated row, is registered, so submitUi reads
			// the text typed or filled in; tapping the icon opens the scanner.
			View parent = View.inflate(TaskUIConfirmActivity.this,
					R.layout.layout_scan_text_view_sub, null);
			EditText inputField = (EditText) parent
					.findViewById(R.id.scan_text);
			inputField.setHint(dui.getName());
			ImageView img = (ImageView) parent
					.findViewById(R.id.scan_text_image);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startScan(dui.getName());
				}
			});
			scanName = dui.getName();
			parent.setPadding(10, 0, 0, 0);
			uiLayout.addView(parent, insertIndex, layoutParams);
			viewsByName.put(dui.getName(), inputField);
		} else if ("l".equals(dui.getType())) {
			Spinner inputSpinner = new Spinner(this);

			// Options come from the comma-separated value; for example "A,B,C" gives three items,
			// with A selected.
			String[] strSpinner = dui.getValue().split(",");
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, strSpinner);
			listAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			inputSpinner.setAdapter(listAdapter);

			inputSpinner.setVisibility(View.VISIBLE);
			inputSpinner.setSelection(0);
			inputSpinner.setPadding(10, 0, 0, 0);
			uiLayout.addView(inputSpinner, insertIndex, layoutParams);
			viewsByName.put(dui.getName(), inputSpinner);
		} else if ("lpi".equals(dui.getType())) {
			// Seeds the grid with the add tile, which opens the picker when tapped. imageAdapter
			// and that tile exist only after an lpi entry is built, and later uploads and removals
			// use them.
			MyGridView inputGrid = (MyGridView) View.inflate(this,
					R.layout.gridview, null);
			HashMap<String, Object> imageItem = new HashMap<String, Object>();
			imageItem.put("imageItem", R.mipmap.add_icon);
			imageItem.put("type", 1);
			imageItems.add(imageItem);
			imageAdapter = new ImageGridAdapter2(imageItems, this, this);
			inputGrid.setAdapter(imageAdapter);
			inputGrid.setOnItemClickListener(createItemClickListener());
			inputGrid.setPadding(0, 0, 0, 20);
			uiLayout.addView(inputGrid, insertIndex, layoutParams);
			viewsByName.put(dui.getName(), inputGrid);
		}else if("vst".equals(dui.getType())){
			// Works like st but uses the vehicle scan layout.
			View parent = View.inflate(TaskUIConfirmActivity.this,
					R.layout.layout_vehicle_scan_text_view_sub, null);
			EditText inputField = (EditText) parent.findViewById(R.id.vehicle_scan_text);
			inputField.setHint(dui.getName());
			ImageView img = (ImageView) parent.findViewById(R.id.vehicle_scan_text_image);
			img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startScan(dui.getName());
				}
			});
			scanName = dui.getName();
			parent.setPadding(10, 0, 0, 0);
			uiLayout.addView(parent, insertIndex, layoutParams);
			viewsByName.put(dui.getName(), inputField);
		}

	}

	/**
	 * Collects the form into a UMessage and sends it, or toasts the last validation error and
	 * re-enables pendingButton. Entries go in this order: hidden entries, then each registered
	 * view whose name is in the message, then 超围栏签收, 定位点, the scan result and images.
	 */
	private void submitUi(DUI dui, boolean isLb) {
		currentUi = dui;
		DMessage tMessage = null;

		// The DUI list is taken from the message only for these four flags.
		if ("NewNodes".equals(taskFlag) || "LoadingComplete".equals(taskFlag)
				|| "SHIPNodes".equals(taskFlag) || "RECEIVER_DELIVERY_SCAN".equals(taskFlag)) {
			tMessage = message;
		}

		UMessage uMessage = new UMessage();
		uMessage.setButton(dui.getName());
		uMessage.setMessageId(taskId);
		// uiMap lets the view loop below look up each view's entry type and required flag by name.
		Map<String, DUI> uiMap = new LinkedHashMap<String, DUI>();
		for (DUI ui : tMessage.getUis()) {
			uiMap.put(ui.getName(), ui);
			// The hidden 拦截提醒 entry carries confirmFlag instead of its own value; continue keeps
			// it from being added twice.
			if (ui.getType().equals("hide") && ui.getName().equals("拦截提醒")) {
				uMessage.addUI(new UUI(ui.getType(), ui.getName(), confirmFlag));
				continue;
			}

			if (ui.getType().equals("hide")) {
				uMessage.addUI(new UUI(ui.getType(), ui.getName(), ui
						.getValue()));
			}

		}

		// Each failed check overwrites errorInfo, so only the last error found is shown.
		String errorInfo = "";
		for (Entry<String, View> entry : viewsByName.entrySet()) {
			String key = entry.getKey();
			View val = entry.getValue();
			String uValue = "";

			if (uiMap.containsKey(key)) {
				DUI ddui = uiMap.get(key);
				// EditText is a TextView, so every text-type entry is read in this branch.
				if (val instanceof TextView) {
					uValue = ((TextView) val).getText().toString();

					if (ddui.getType().equals("d")) {

						// An empty decimal field becomes "0", then "0.0" after parsing, and is
						// then checked like typed input.
						if (((TextView) val).getText().toString().length() == 0) {
							uValue = "0";
						}
						// Normalises the text through double parsing, for example "5" becomes
						// "5.0"; text that does not parse, such as a lone ".", stays as typed and
						// fails the check below.
						try {
							uValue = String.valueOf(Double.parseDouble(uValue));
						} catch (NumberFormatException e) {
						}
						if (!NumberUtils.isPositiveNumber(uValue)) {
							errorInfo = "不允许输入负数,0和非数字";
						}
					}

					if (ddui.getType().equals("s")) {

						if (ddui.getRequired()) {
							if (((TextView) val).getText().toString().length() == 0) {
								errorInfo = "必须填写";
							}
						}

						// Text over 200 characters is rejected even when the field is optional.
						if (((TextView) val).getText().toString().length() > 200) {
							errorInfo = " 输入过长，最多200字.";
						}

						if (uValue.length() == 0) {
							uValue = "";
						}
					}

					if (ddui.getType().equals("st") || ddui.getType().equals("vst")) {

						uValue = ((EditText) val).getText().toString();

						if (uValue == null || uValue.length() == 0) {
							if (ddui.getRequired()) {
								errorInfo = "条码号不能为空.";
							}
						}
					}
				} else if (val instanceof Spinner) {
					uValue = ((Spinner) val).getSelectedItem().toString();
				} else if (val instanceof MyGridView) {
					// A size of 1 means only the add tile is present, so no photo was added; a
					// required grid is waived when the pressed button is 强制签收.
					if (ddui.getRequired()) {
						if (imageItems.size() == 1
								&& !dui.getName().equals("强制签收")) {
							errorInfo = "请上传照片";
						}
					}
				}

				uMessage.addUI(new UUI(ddui.getType(), key, uValue));
			}
		}

		if (dui.getName() != null && dui.getName().equals("超围栏签收")) {
			uMessage.addUI(new UUI(dui.getType(), dui.getName(), fenceValue));
		}

		if (isLb) {
			uMessage.addUI(new UUI(dui.getType(), "定位点", dui.getValue()));
		}
		// A non-empty scan result held by the application object is sent under the name st, since
		// startScan does not return it to this activity.
		if(((MelnolixWLHouseApplication) getApplication()).getScanResult() != null && ((MelnolixWLHouseApplication) getApplication()).getScanResult().length() > 0) {
			uMessage.addUI(new UUI(dui.getType(), "st", ((MelnolixWLHouseApplication) getApplication()).getScanResult()));
		}
		
		// Images are sent only when at least one photo tile exists and an upload value is
		// recorded; otherwise an empty images entry is still sent.
		if (imageItems.size() > 1 && imageList.size() > 0) {
			String val = JsonUtils.toJson(imageList);
			uMessage.addUI(new UUI("im", "images", val));
		} else {
			uMessage.addUI(new UUI("im", "images", ""));
		}

		if (TextUtils.isEmpty(errorInfo)) {
			// The request code chosen here (23, 24, 25 or 2) is what the reply handlers test to
			// route the answer back.
			if ("NewNodes".equals(taskFlag)) {
					String uMessageJSON = JsonUtils.toJson(uMessage);
					// NewNodes sends the message JSON together with several extras from the
					// launching intent.
					LocationScanRequest request = new LocationScanRequest(context, 23, callback);
					request.scanLocation(
							uMessageJSON,
							getIntent().getStringExtra("userID"),
							getIntent().getStringExtra("timestatims"),
							getIntent().getStringExtra("ishandleDecode"),
							getIntent().getStringExtra("groupCode"), 
							getIntent().getStringExtra("operationType"), 
							getIntent().getStringExtra("messageType"), 
							getIntent().getStringExtra("scanTitleType"), 
							getResources().getString(R.string.request_loading));
					
			} else if ("LoadingComplete".equals(taskFlag)) {
					
					// The user id comes from shared preferences under XMPP_USERNAME, with an empty
					// default.
					String userID = (String)PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
					String orderID = getIntent().getStringExtra("OrderDetailId");

					String uMessageJSON = JsonUtils.toJson(uMessage);
					LocationScanRequest request = new LocationScanRequest(context, 24, callback);
					request.warehouseScanByDetailId(userID, orderID, uMessageJSON, getResources().getString(R.string.request_loading));
			} else if ("SHIPNodes".equals(taskFlag)) {
					String uMessageJSON = JsonUtils.toJson(uMessage);
					LocationScanRequest request = new LocationScanRequest(context, 25, callback);
					request.scanLocationWithShipUi(uMessageJSON,
							(String)PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_USERNAME", ""), 
							(String)PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", ""), 
							getIntent().getStringExtra("timestatims"),
							getIntent().getStringExtra("ishandleDecode"),
							getIntent().getStringExtra("groupCode"), 
							getIntent().getStringExtra("operationType"), 
							getIntent().getStringExtra("messageType"),
							"0", 
							getIntent().getStringExtra("scanTitleType"), 
							getResources().getString(R.string.request_loading));
			} else {
				// Flags other than the three above use SessionRequest with code 2, the only code
				// onSpecialResponse answers with a confirmation.
				String userId = (String)PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
				SessionRequest request = new SessionRequest(context, 2, callback);
				request.commitMessage(uMessage, userId, getResources().getString(R.string.request_loading));
			}
		} else {
			showToast(errorInfo);
			pendingButton.setEnabled(true);
		}
	}

	/**
	 * Sets up a confirm dialog with the server's text that cannot be dismissed by touching outside
	 * it or pressing back. Confirming sets confirmFlag to "1" and resubmits the same entry with
	 * isLb true, so 定位点 carries the entry's current value.
	 */
	private void showConfirmDialog(String str, final DUI finalDui,
			final Button btn) {
		final AlertConfirmDialog alertDialog = new AlertConfirmDialog(this);
		alertDialog.setTitleText(R.string.system_tips);
		alertDialog.setContentText(str);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setConfirmText(R.string.confirm);
		alertDialog.setCancelText(R.string.cancel);
		alertDialog.setConfirmClickListener(new OnClickListener() {

			public void onClick(View v) {
				confirmFlag = "1";
				pendingButton = btn;
				submitUi(finalDui, true);
				alertDialog.dismiss();
			}
		});
		alertDialog.setCancelClickListener(new OnClickListener() {

			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Turns the DmessageKey JSON into a DMessage; zero or missing timestamps become the current
	 * time, and uis is read as a string holding a JSON array of entries. Parse errors are
	 * swallowed: a bad top-level string returns null, and a bad uis array keeps only the entries
	 * added before the failure.
	 */
	private DMessage parseMessage(String JSONString) {
		DMessage msg = null;
		try {
			JSONObject jsonObject = new JSONObject(JSONString);
			msg = new DMessage(Long.valueOf(0),
					Long.valueOf(jsonObject.optLong("messageId", 0)),
					jsonObject.optString("title", ""),
                    jsonObject.optString("type", "COMMIT"),
                    jsonObject.optString("imageName", ""), 
                    jsonObject.optString("message", ""),
					0L != jsonObject.optLong("validTime", 0) ? new Date(jsonObject.optLong("validTime", 0)) : new Date(),
					0L != jsonObject.optLong("createTime", 0) ? new Date(jsonObject.optLong("createTime", 0)) : new Date(),
					0L != jsonObject.optLong("finishTime", 0) ? new Date(jsonObject.optLong("finishTime", 0)) : new Date(),
					jsonObject.optString("status", "OPEN"), 
					jsonObject.optString("createTime", ""));

			try {
				String uis = jsonObject.optString("uis", null);
				if (null != uis) {
					JSONArray duisJson = new JSONArray(uis);

					for (int i = 0; i < duisJson.length(); i++) {
						// getString returns each element's text, which is then parsed as an
						// object, so an element may be an object or a string holding JSON.
						JSONObject json = new JSONObject(duisJson.getString(i));
						msg.addUI(new DUI(json.optString("type", ""), json
								.optString("name", ""), json.optBoolean("required", false), 
								json.optString("value", "")));
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}

		return msg;
	}

	/**
	 * Offers camera, gallery or cancel; the request codes 0 and 1 used here select the branch in
	 * onActivityResult.
	 */
	private void showImagePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TaskUIConfirmActivity.this);
		builder.setItems(new String[] { "拍照", "从相册选择", "取消" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							// The camera writes to a fresh temp file in saveDir. cameraUri is kept
							// because onActivityResult case 0 uploads from it rather than from the
							// returned intent.
							Intent getPictureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								String fileName = UUID.randomUUID().toString();
								File outDir = new File(saveDir);
								if (!outDir.exists()) {
									outDir.mkdirs();
								}
								File outFile = File.createTempFile("SIGN" + fileName,
										".jpg", outDir);
								cameraUri = Uri.fromFile(outFile);
								getPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										cameraUri);
							} catch (IOException ex) {
							}
							TaskUIConfirmActivity.this.startActivityForResult(
									getPictureIntent, 0);
						} else if (which == 1) {
							Intent pickPhotoIntent = new Intent(
									Intent.ACTION_PICK, null);
							pickPhotoIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							TaskUIConfirmActivity.this.startActivityForResult(
									pickPhotoIntent, 1);
						} else {
							if (null != pickerDialog)
								pickerDialog.dismiss();
						}
					}
				});
		pickerDialog = builder.create();
		pickerDialog.show();
	}

	/**
	 * 显示错误信息
	 */
	@Override
	protected void showError(int requestCode, KeyValue keyValue) {
		// Codes 2 and 23 to 25 are submissions, so the waiting button is re-enabled; code 22 is an
		// image upload and only shows a toast.
		if (requestCode == 2 || requestCode == 23 || requestCode == 24 || requestCode == 25) {
			pendingButton.setEnabled(true);
			showToast(keyValue.getValue());
		} else if (requestCode == 22) {
			showToast(keyValue.getValue());
		}
	}

	@Override
	protected void onDataResponse(int requestCode, String dataString) {
		if (requestCode == 2 || requestCode == 23 || requestCode == 24 || requestCode == 25) {// 直接提交结果到session
			pendingButton.setEnabled(true);
			showToast("操作成功!");

			// RESULT_OK tells the caller the submission went through before this screen closes.
			setResult(RESULT_OK, null);
			finish();

		} else if (requestCode == 22) {// 上传图片
			UpdateAttachment obj = JsonUtils.fromJson(dataString,
					UpdateAttachment.class);

			// An upload counts only if the reply lists at least one value.
			if (null != obj && obj.getList().size() > 0) {

				// Re-adds the add tile when the list is empty, so there is always a last item to
				// move.
				if (imageItems != null && imageItems.size() == 0) {
					HashMap<String, Object> maps = new HashMap<String, Object>();
					maps.put("imageItem", R.mipmap.add_icon);
					maps.put("type", 1);
					imageItems.add(maps);
				}

				// Moves the add tile to the end, after the new photo: [add] becomes [photo, add],
				// and [p1, add] becomes [p1, photo, add].
				Map<String, Object> lastItem = imageItems.get(imageItems
						.size() - 1);
				imageItems.remove(lastItem);
				imageItems.add(pendingImageItem);
				imageItems.add(lastItem);
				imageList.addAll(obj.getList());
				imageAdapter.notifyDataSetChanged();
			} else {
				showToast("处理错误，请重试");
			}
		}
	}

	/**
	 * Records the entry name and opens the scanner without waiting for a result; the scan comes
	 * back through the application's scan result, which submitUi reads.
	 */
	protected void startScan(String name) {
		scanName = name;
		startActivity(new Intent(TaskUIConfirmActivity.this, NodeScanCaptureActivity.class));
	}

	@Override
	public void actionBack(View v) {
		finish();
	}

	@Override
	protected void onSpecialResponse(int requestCode, String dataString) {
		// A special reply to code 2 means the server wants confirmation; dataString becomes the
		// dialog text, and the same entry is resubmitted from there.
		if (requestCode == 2) {
			pendingButton.setEnabled(true);
			showConfirmDialog(dataString, currentUi, pendingButton);
		}
	}

	@Override
	public String getDrawableUrl(String drawable) {
		String serverUrl = (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP", "webUrl", "");
		return serverUrl + "drawable/" + drawable + ".png";
	}

	@Override
	public void onRemove(int position) {
		// -1 means no position. The same index is removed from both lists, which relies on photo
		// tile p matching upload value p.
		if (position != -1) {
			imageItems.remove(position);
			imageList.remove(position);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Compares dotted versions part by part over the shorter one's length: true unless the first
	 * part that differs is lower locally. Local "1.2.0" against remote "1.1.5" gives true; "1.0.9"
	 * against "1.1.0" gives false; "1.0" against "1" gives true.
	 */
	protected boolean isVersionUpToDate(String remoteVersion) {
		String currentVersion = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the app's own package cannot be found, the version counts as outdated, so the ub
			// button starts the upgrade check.
			return false;
		}
		boolean isUpToDate = false;
		String[] localVersion = currentVersion.split("\\.");
		String[] rVersion = remoteVersion.split("\\.");
		for (int i = 0; i < localVersion.length && i < rVersion.length; i++) {
			if (Integer.parseInt(localVersion[i]) >= Integer
					.parseInt(rVersion[i])) {
				isUpToDate = true;
				if (Integer.parseInt(localVersion[i]) > Integer.parseInt(rVersion[i])) break;
			} else {
				isUpToDate = false;
				break;
			}
		}

		return isUpToDate;
	}

	/**
	 * Tapping the add tile, recognised by its add_icon resource id, opens the picker. Any other
	 * tile opens ShowImageActivity with its URI and position under request code 2, whose reply may
	 * carry deletePos.
	 */
	public AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getAdapter().getItem(position);
				if (null != item) {
					if (item.get("imageItem") != null && Integer.valueOf(item.get("imageItem").toString()) == R.mipmap.add_icon) {
						showImagePicker();
					} else {
						Uri uri = (Uri) item.get("IMAGE_FILE");
						Intent intent = new Intent(TaskUIConfirmActivity.this,
								ShowImageActivity.class);
						intent.putExtra("IMAGE_FILE", uri);
						intent.putExtra("INDEX", position);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivityForResult(intent, 2);
					}
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera result: the photo lives at cameraUri, so the pending tile and the upload use
		// that; the tile appears only once request 22 succeeds.
		case 0:
			if (resultCode == RESULT_OK) {
				try {
					String userId = (String) PreferenceUtils.getValue(context,
							"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
					pendingImageItem = new HashMap<String, Object>();
					pendingImageItem.put("IMAGE_FILE", cameraUri);
					pendingImageItem.put("type", 0);
					DriverRequest driverRequest = new DriverRequest(context,
							22, callback);
					driverRequest.uploadAttachment(userId, cameraUri, "");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					// Gallery result: the picked image's URI comes back in the intent data.
					Uri localUri = data.getData();

					String userId = (String) PreferenceUtils.getValue(context,
							"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
					pendingImageItem = new HashMap<String, Object>();
					pendingImageItem.put("IMAGE_FILE", localUri);
					pendingImageItem.put("type", 0);
					DriverRequest driverRequest = new DriverRequest(context,
							22, callback);
					driverRequest.uploadAttachment(userId, localUri, "");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 2:// callback from ShowImageActivity
			if (resultCode == RESULT_OK) {
				try {
					// The viewer returns the index to delete, or -1 when there is none; that index
					// is removed from both lists, as in onRemove.
					final int position = data.getIntExtra("deletePos", -1);
					if (position != -1) {
						imageItems.remove(position);
						imageList.remove(position);
						imageAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_task_confirm_activity);
		setHeadTitle(getResources().getString(R.string.order_list_taskinfo));
		setBackIcon(R.mipmap.common_head_back_icon);
		setRightIcon(0);

		saveDir = FileUtils.getSysPath(getApplicationContext())
				+ File.separator + "DCIM";
		// viewsByName is reset so each create starts with an empty registry.
		viewsByName = new LinkedHashMap<String, View>();
		Intent intent = getIntent();
		taskFlag = intent.getStringExtra("TaskFlagKey");
		String DMessageJson = intent.getStringExtra("DmessageKey");

		if ("NewNodes".equals(taskFlag) || "LoadingComplete".equals(taskFlag)
				|| "SHIPNodes".equals(taskFlag)) {
			message = parseMessage(DMessageJson);

		} else if ("RECEIVER_DELIVERY_SCAN".equals(taskFlag)) {
			message = (DMessage) (intent.getSerializableExtra("DMessageInfo"));
			sessionId = intent.getLongExtra("session_id", Long.valueOf(0));
			taskId = intent.getLongExtra("task_id", Long.valueOf(0));
		}

		if (null != message) {
			int insertIndex = 0;

			// Only RECEIVER_DELIVERY_SCAN reaches this header, since the other three flags are
			// excluded and no other flag sets message.
			if (!"NewNodes".equals(taskFlag)
					&& !"LoadingComplete".equals(taskFlag)
					&& !"SHIPNodes".equals(taskFlag)) {
				View v = View.inflate(TaskUIConfirmActivity.this,
						R.layout.layout_task_info_view, null);
				ImageView orgnImage = (ImageView) v
						.findViewById(R.id.orgnImage);
				// 提醒消息显示图片
				ImageLoader.loadFromUrl(message.getImageName(), orgnImage,
						getDrawableUrl(message.getImageName()),
						new ImageCallback() {
							public void onImageLoaded(Drawable imageDrawable,
									ImageView imageView) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
				TextView task_head = (TextView) v.findViewById(R.id.task_header);
				task_head.setText(message.getTitle());

				TextView task_date = (TextView) v
						.findViewById(R.id.task_info_date);
				task_date.setText(DateUtils.formatRelativeTime(message
						.getCreateTime()));

				TextView task_content = (TextView) v
						.findViewById(R.id.task_info_content);
				task_content.setText(parseHtmlLinks(message.getMessage()));
				task_content.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				// Text selection exists only from API 14, hence the version check.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					task_content.setTextIsSelectable(true);
				}
				task_content.setMovementMethod(LinkMovementMethod.getInstance());

				addViewToLayout(v, insertIndex);
				insertIndex += 1;
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 20;
			layoutParams.rightMargin = 20;

			LinearLayout mainLayout = null;
			// Starting at 2 makes the first button open a row: 2 opens a row, 3 joins it, 4 opens
			// the next. The first button of each row is passed isRight true.
			int btnCount = 2;

			for (DUI dui : message.getUis()) {
				// Hide entries get no view; the last one's value becomes confirmFlag.
				if ("hide".equals(dui.getType())) {
					confirmFlag = dui.getValue();
					continue;
				}

				if (dui.beButtonType()) {
					// buttons are laid out two per horizontal row
					if (btnCount % 2 == 0) {
						mainLayout = new LinearLayout(this);
						mainLayout.setLayoutParams(layoutParams);
						mainLayout.setOrientation(LinearLayout.HORIZONTAL);
						addViewToLayout(mainLayout, insertIndex);
						insertIndex += 1;
					}

					addButton(mainLayout, dui, btnCount % 2 == 0);
					btnCount += 1;
				} else {
					addInputView(dui, insertIndex);
					insertIndex += 1;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
