/*
 * Builds an order sign form from a serialized list of DUI entries passed in the launching intent,
 * shows it as input rows and paired action buttons, and sends the collected values as a JSON
 * UMessage when a button is pressed. Three panels share the screen (detail form, verify code,
 * image chooser), and showState swaps them using currentState. Photos are picked or captured,
 * uploaded with request code 1, and listed in a grid whose server ids go into the submission under
 * "images". Form submits use request code 2: success closes the screen with RESULT_OK, and a
 * plain-text special reply opens a dialog that can resubmit with forceFlag set to "1". The button
 * name "获取校验码" instead starts a 60-second countdown on that button.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.NumberUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.upgrade.util.StorageUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.ImageGridAdapter;
import com.solmelor.house.activity.adapter.PositionListener;
import com.solmelor.house.request.DriverRequest;
import com.solmelor.house.request.HouseWebRequest;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DUI;
import com.solmelor.house.model.UMessage;
import com.solmelor.house.model.UUI;
import com.solmelor.house.model.UpdateAttachment;
import com.solmelor.house.widget.alert.AlertConfirmDialog;
import com.solmelor.house.widget.gridview.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The lint suppression covers the anonymous Handler subclasses in this class: the countdown
 * handler and the location handlers created per button tap.
 */
@SuppressLint("HandlerLeak")
public class OrderDuiListActivity extends BasicActivity implements PositionListener {

    /**
     * Intent extra keys read by loadIntentData: title, subtitle, type, order id, the serialized
     * List<DUI>, and a long message id that defaults to -1 when absent.
     */
    public static String titleExtraKey = "SIGN_ORDER_INFO_TITLE_KEY";
    public static String subTitleExtraKey = "SIGN_ORDER_INFO_TITLE_SUB_KEY";
    public static String typeExtraKey = "SIGN_ORDER_INFO_TYPE_KEY";
    public static String orderIdExtraKey = "SIGN_ORDER_INFO_ORDERID_KEY";
    public static String duiListExtraKey = "SIGN_ORDER_INFO_DUI_LIST_KEY";
    public static String messageIdExtraKey = "SIGN_ORDER_INFO_MESSAGEID_KEY";

    /**
     * showState switches on the literal values 1, 2 and 3, so these constants and its case labels
     * must stay equal.
     */
    private static int STATE_DETAIL = 1;
    private static int STATE_VERIFY = 2;
    private static int STATE_IMAGE = 3;
    /**
     * Records which panel is showing; showState reads it when returning to the detail panel to
     * decide whether to restore the title and hide the image chooser, or to hide the verify panel.
     */
    private int currentState = STATE_DETAIL;

    private LinearLayout pageLayout;
    private View titleLayout;
    private TextView timeText;
    private ImageView cancelImage;

    private View scrollLayout;
    private View verifyLayout;
    private View chooseImageLayout;
    private View verifyTitleLayout;
    private DMessage dMessage = null;
    /**
     * Maps each DUI name to its input view in insertion order, so submitDui reads inputs in render
     * order; a repeated name replaces the earlier view.
     */
    private Map<String, View> inputViews = new LinkedHashMap<String, View>();

    /**
     * Grid entry for the image currently uploading; it enters imageItems only when the code 1
     * upload reply succeeds.
     */
    private HashMap<String, Object> pendingImageItem = new HashMap<String, Object>();
    /**
     * Grid data: the last entry is the add tile (type 1) and images (type 0) sit before it, so a
     * size of 1 means no image has been added.
     */
    private List<Map<String, Object>> imageItems = new ArrayList<Map<String, Object>>();
    /**
     * Strings returned by upload replies; submitDui serializes this list to JSON as the "images"
     * value.
     */
    private ArrayList<String> uploadedImages = new ArrayList<String>();
    /**
     * Value sent with the "超围栏签收" and "强制签收" entries: "0" normally, "1" after the special-reply
     * dialog is confirmed, back to "0" if it is cancelled.
     */
    private String forceFlag = "0";
    private String orderId;
    /**
     * Set in onCreate; the camera writes its temp files into this folder.
     */
    public String imageDir = null;
    /**
     * Button whose request is in flight; it is disabled while waiting and re-enabled on validation
     * failure, error reply, dialog cancel or success.
     */
    private Button lastButton = null;
    /**
     * Entry of the last button submitted; replies compare its name with "获取校验码", and the
     * special-reply dialog resubmits it.
     */
    private DUI currentDui = null;

    /**
     * Cleared by a hidden entry named "isChooseGallery" whose required flag is true, which hides
     * the gallery option in the image chooser.
     */
    private boolean galleryEnabled = true;
    /**
     * Set only when the "获取校验码" button submits; startCountdown needs it and the handler clears it
     * when the count ends.
     */
    private Button verifyButton = null;

    /**
     * Runs on the main thread, receiving one message per second from countdownTimer, with what
     * holding the seconds left. For example what = 60 shows the label followed by "(60)"; what = 0
     * restores the plain label, re-enables the button and stops the timer.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what > 0) {
                verifyButton.setText(getResources().getString(R.string.get_verify_code) + "(" + msg.what + ")");
            } else {
                verifyButton.setText(getResources().getString(R.string.get_verify_code));
                verifyButton.setEnabled(true);
                // Clearing it makes a later startCountdown do nothing until the verify code button
                // submits again.
                verifyButton = null;

                countdownTimer.cancel();
            }
        }
    };

    /**
     * Created by startCountdown and cancelled only when the count reaches 0.
     */
    private Timer countdownTimer;

    @SuppressWarnings("unused")
    private String orderType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_sign_detail_activity);

        // The window fills the screen and enters and leaves with the bottom slide style.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        // For example a storage path "/x" gives "/x/DCIM"; chooseImageCapture creates this folder
        // if it does not exist.
        imageDir = StorageUtils.getStoragePath(this.getApplicationContext()) + File.separator + "DCIM";

        // bindViews must run first, because loadIntentData changes title visibility and renders
        // rows into pageLayout.
        bindViews();
        loadIntentData();
    }

    /**
     * Switches to the given panel, and when animate is true plays the entry animation on the panel
     * being shown. Both animations are loaded on each call, whichever one is used.
     */
    private void showState(int state, boolean animate) {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        Animation scrollIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);

        switch (state) {
            case 1:
                // Leaving the image chooser restores the title that case 3 hid; otherwise the
                // verify panel is hidden, which does nothing if it is already gone.
                if (currentState == STATE_IMAGE) {
                    titleLayout.setVisibility(View.VISIBLE);
                    chooseImageLayout.setVisibility(View.GONE);
                } else
                    verifyLayout.setVisibility(View.GONE);

                if (animate)
                    scrollLayout.startAnimation(scrollIn);

                scrollLayout.setVisibility(View.VISIBLE);
                currentState = STATE_DETAIL;
                break;
            case 2:
                // The verify panel keeps titleLayout as it is and also shows the cancel image and
                // the verify title.
                cancelImage.setVisibility(View.VISIBLE);
                verifyTitleLayout.setVisibility(View.VISIBLE);

                scrollLayout.setVisibility(View.GONE);

                if (animate)
                    verifyLayout.startAnimation(fadeIn);

                verifyLayout.setVisibility(View.VISIBLE);
                currentState = STATE_VERIFY;
                break;
            case 3:
                titleLayout.setVisibility(View.GONE);

                scrollLayout.setVisibility(View.GONE);

                if (animate)
                    chooseImageLayout.startAnimation(fadeIn);

                chooseImageLayout.setVisibility(View.VISIBLE);

                // The gallery option is hidden again each time the chooser opens while the gallery
                // is disabled.
                if (!galleryEnabled) {
                    View galleryLayout = chooseImageLayout.findViewById(R.id.choose_image_gallery_Layout);
                    galleryLayout.setVisibility(View.GONE);
                }
                currentState = STATE_IMAGE;
                break;
        }
    }

    /**
     * Caches the views that later methods change; localBroadcastManager is a field defined outside
     * this class.
     */
    private void bindViews() {
        titleLayout = this.findViewById(R.id.order_sign_detail_title_layout);
        timeText = (TextView) this.findViewById(R.id.receiver_list_item_times);
        cancelImage = (ImageView) this.findViewById(R.id.order_sign_detail_cancel_img);
        verifyTitleLayout = this.findViewById(R.id.verify_title_layout);

        scrollLayout = this.findViewById(R.id.ui_scrollLayout);
        verifyLayout = this.findViewById(R.id.ui_verify_Layout);
        chooseImageLayout = this.findViewById(R.id.ui_choose_image_Layout);

        pageLayout = (LinearLayout) this.findViewById(R.id.ui_relativeLayout_page1);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void loadIntentData() {
        orderId = getIntent().getStringExtra(orderIdExtraKey);
        orderType = getIntent().getStringExtra(typeExtraKey);

        String title = getIntent().getStringExtra(titleExtraKey);
        String subTitle = getIntent().getStringExtra(subTitleExtraKey);
        // The title row is shown only for a non-empty title; otherwise it keeps the visibility set
        // in the layout.
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            verifyTitleLayout.setVisibility(View.VISIBLE);
            timeText.setText(title);
        }
        // With a subtitle the time text becomes two lines, the title and then the subtitle.
        if (!TextUtils.isEmpty(subTitle)) {
            timeText.setSingleLine(false);
            timeText.setText(title + "\n" + subTitle);
        }

        // The DUI list arrives as a Serializable extra, so the cast to List<DUI> is unchecked.
        @SuppressWarnings("unchecked")
        List<DUI> duiList = (List<DUI>) getIntent().getSerializableExtra(duiListExtraKey);
        dMessage = new DMessage();
        dMessage.setUis(duiList);
        dMessage.setMessageId(getIntent().getLongExtra(messageIdExtraKey, -1));

        if (dMessage != null) {
            renderUis(pageLayout);
        }
    }

    /**
     * Walks the DUI entries in order: hidden entries make no view, buttons are paired two per
     * horizontal row, and every other entry becomes one input row. id is the insert index in the
     * layout, so generated rows appear in DUI order ahead of any children the layout already
     * holds.
     */
    @SuppressWarnings("ResourceType")
    private void renderUis(LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 20;
        params.rightMargin = 20;

        LinearLayout buttonLayout = null;
        // i starts even so the first button opens a row. For buttons A and B with an input X
        // between them: A (i = 2) creates a row at index 0 and goes left, X goes in at index 1,
        // and B (i = 3) joins A's row on the right, above X.
        int i = 2;
        int id = 0;
        for (final DUI ui : dMessage.getUis()) {
            if ("hide".equals(ui.getType())) {
                // Hidden entries get no view, but submitDui still sends them with their stored
                // values.
                if (ui.getName().equals("isChooseGallery") && ui.getRequired() == true) {
                    galleryEnabled = false;
                }
                continue;
            }
            if (ui.beButtonType()) {
                if (i % 2 == 0) {
                    buttonLayout = new LinearLayout(this);
                    buttonLayout.setLayoutParams(params);
                    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.addView(buttonLayout, id++);
                }
                addButton(buttonLayout, ui, i % 2 == 0);
                i++;
                continue;
            }

            addInputView(ui, id++, layout);
        }
    }

    /**
     * A left button gets white text on the confirm background and sits right-aligned, and a right
     * button gets blue-grey text on the detail background and sits left-aligned. Both have weight
     * 3, except "强制签收", which gets weight 1 and so a smaller share of spare row width.
     */
    private void addButton(LinearLayout layout, final DUI ui, boolean isLeftButton) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        Button button = new Button(this);
        if (isLeftButton) {
            params.gravity = Gravity.RIGHT;
            params.rightMargin = 5;
            params.topMargin = 20;
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.item_confirm_btn_corners);
        } else {
            params.gravity = Gravity.LEFT;
            params.leftMargin = 30;
            params.topMargin = 20;
            button.setTextColor(Color.rgb(66, 145, 171));
            button.setBackgroundResource(R.drawable.item_detail_btn_corners);
        }

        params.weight = 3.0f;
        if (ui.getName().equals("强制签收")) {
            params.weight = 1.0f;
        }

        button.setText(ui.getName());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "b" submits at once; "lb" and "lbi" wait for a location fix and send it as
                // "定位点"; any other type does nothing on tap.
                if ("b".equals(ui.getType())) {
                    lastButton = button;
                    lastButton.setEnabled(false);
                    submitDui(ui, false);
                } else if ("lb".equals(ui.getType())) {
                    // startLocation later posts a message to this handler; the string of msg.obj
                    // becomes the entry's value before submitDui is called with isLocationInfo
                    // true.
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            lastButton = button;
                            lastButton.setEnabled(false);
                            ui.setValue(msg.obj.toString());
                            submitDui(ui, true);
                        }
                    };
                    startLocation(handler, context);
                } else if ("lbi".equals(ui.getType())) {
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            lastButton = button;
                            lastButton.setEnabled(false);
                            ui.setValue(msg.obj.toString());
                            submitDui(ui, true);
                        }
                    };
                    // "lbi" disables the button before location starts, so further taps cannot
                    // start more location requests while waiting, and uses the application
                    // context.
                    lastButton = button;
                    lastButton.setEnabled(false);
                    startLocation(handler, getApplicationContext());
                }
            }
        });

        layout.addView(button, params);
    }

    /**
     * Each supported type inflates a row, inserts it at index id and registers its input view
     * under the entry's name so submitDui can read it. The types are "i" integer, "d" decimal, "s"
     * text, "st" and "vst" scan, "vct" verify code, "l" list and "lpi" image grid; other types add
     * nothing.
     */
    private void addInputView(final DUI ui, int id, LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 30;
        params.bottomMargin = 30;
        params.leftMargin = 30;
        params.rightMargin = 30;

        if ("i".equals(ui.getType())) {
            View item = View.inflate(this, R.layout.layout_input_text_view_sub, null);

            EditText input_edit = (EditText) item.findViewById(R.id.input_text);
            // TYPE_CLASS_NUMBER alone accepts digits only.
            input_edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            input_edit.setSingleLine(true);
            input_edit.setHint(ui.getName());
            input_edit.setPadding(40, 0, 0, 0);

            layout.addView(item, id, params);

            inputViews.put(ui.getName(), input_edit);
        } else if ("d".equals(ui.getType())) {

            View item = View.inflate(this, R.layout.layout_input_text_view_sub, null);

            EditText input_decimal = (EditText) item.findViewById(R.id.input_text);
            // Adding the decimal flag allows one decimal point, such as "12.5".
            input_decimal.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input_decimal.setSingleLine(true);
            input_decimal.setHint(ui.getName());
            input_decimal.setPadding(40, 0, 0, 0);

            layout.addView(item, id, params);
            inputViews.put(ui.getName(), input_decimal);
        } else if ("s".equals(ui.getType())) {

            View item = View.inflate(this, R.layout.layout_input_text_view_sub, null);

            EditText input_text = (EditText) item.findViewById(R.id.input_text);
            input_text.setHint(ui.getName());
            input_text.setPadding(40, 0, 0, 0);

            layout.addView(item, id, params);
            inputViews.put(ui.getName(), input_text);
        } else if ("st".equals(ui.getType())) {
            View item = View.inflate(this, R.layout.layout_scan_text_view_sub, null);

            EditText scan_text = (EditText) item.findViewById(R.id.scan_text);
            scan_text.setHint(ui.getName());

            ImageView img = (ImageView) item.findViewById(R.id.scan_text_image);
            // Passing the field name lets the scan result be written back into this field.
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScan(ui.getName());
                }
            });
            scan_text.setPadding(40, 0, 0, 0);
            layout.addView(item, id, params);
            inputViews.put(ui.getName(), scan_text);
        } else if ("vct".equals(ui.getType())) {
            View item = View.inflate(this, R.layout.layout_verify_text_view_sub, null);

            EditText vct_text = (EditText) item.findViewById(R.id.verifycode_text);
            vct_text.setHint(ui.getName());

            Button btn = (Button) item.findViewById(R.id.verifycode_text_button);
            // The button only opens the verify panel; the code itself is typed into vct_text and
            // read by submitDui.
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showState(STATE_VERIFY, true);
                }
            });
            vct_text.setPadding(40, 0, 0, 0);
            layout.addView(item, id, params);
            inputViews.put(ui.getName(), vct_text);
        } else if ("l".equals(ui.getType())) {
            View item = View.inflate(this, R.layout.layout_spinner_view_sub, null);

            Spinner spinner_view = (Spinner) item.findViewById(R.id.spinner_view);
            // Options come from the entry's value split on commas: "A,B,C" gives three choices
            // with "A" selected, and the chosen string is what gets submitted.
            String[] ip = ui.getValue().split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ip);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_view.setAdapter(adapter);
            spinner_view.setVisibility(View.VISIBLE);
            spinner_view.setSelection(0);

            spinner_view.setPadding(40, 0, 0, 0);
            layout.addView(item, id, params);
            inputViews.put(ui.getName(), spinner_view);
        } else if ("vst".equals(ui.getType())) {
            View item = View.inflate(this, R.layout.layout_vehicle_scan_text_view_sub, null);

            EditText vehicle_scan_text = (EditText) item.findViewById(R.id.vehicle_scan_text);
            vehicle_scan_text.setHint(ui.getName());

            ImageView img = (ImageView) item.findViewById(R.id.vehicle_scan_text_image);
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScan(ui.getName());
                }
            });
            vehicle_scan_text.setPadding(40, 0, 0, 0);
            layout.addView(item, id, params);
            inputViews.put(ui.getName(), vehicle_scan_text);
        } else if ("lpi".equals(ui.getType())) {

            View item = View.inflate(this, R.layout.layout_gridview_sub, null);

            MyGridView images_gridView = (MyGridView) item;

            // The grid starts with only the add tile (new_add_icon, type 1); clicking that tile
            // opens the chooser, and the adapter is shared with upload replies and deletions.
            HashMap<String, Object> addImageItem = new HashMap<String, Object>();
            addImageItem.put("imageItem", R.mipmap.new_add_icon);
            addImageItem.put("type", 1);
            imageItems.add(addImageItem);

            imageAdapter = new ImageGridAdapter(this.imageItems, OrderDuiListActivity.this, this);

            images_gridView.setAdapter(imageAdapter);
            images_gridView.setOnItemClickListener(createItemClickListener());
            images_gridView.setPadding(0, 0, 0, 20);

            // The grid row uses its own vertical margins instead of the 30 set above.
            params.topMargin = 40;
            params.bottomMargin = 30;

            layout.addView(images_gridView, id, params);
            inputViews.put(ui.getName(), images_gridView);
        }
    }

    /**
     * Builds a UMessage for the pressed button: hidden entries first, then each rendered input
     * with a value and validation, then the force, location and image entries, and sends it as
     * JSON with request code 2. A validation failure shows a toast and re-enables the button
     * instead of sending.
     */
    private void submitDui(DUI ui, boolean isLocationInfo) {
        String driverId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP",
                "XMPP_USERNAME", "");
        // Location updates stop here, so a location button sends the single fix it was waiting
        // for.
        stopLocation(context);

        currentDui = ui;

        UMessage uMessage = new UMessage();
        uMessage.setButton(ui.getName());
        uMessage.setMessageId(dMessage.getMessageId());
        // Every entry is indexed by name so each input can find its type and required flag, and
        // hidden entries are copied into the message with their stored values.
        Map<String, DUI> duiMap = new LinkedHashMap<String, DUI>();
        for (DUI tempUi : dMessage.getUis()) {
            duiMap.put(tempUi.getName(), tempUi);
            if (tempUi.getType().equals("hide"))
                uMessage.addUI(new UUI(tempUi.getType(), tempUi.getName(), tempUi.getValue()));

        }
        String errorMessage = "";

        // The "获取校验码" button collects and validates no inputs; it only becomes verifyButton so the
        // reply can start the countdown.
        if (!ui.getName().equals("获取校验码")) {
            for (Map.Entry<String, View> entry : inputViews.entrySet()) {
                String tempName = entry.getKey();
                View tempView = entry.getValue();
                String value = "";
                // An input whose name has no entry is left out of the message.
                if (duiMap.containsKey(tempName)) {
                    DUI tempUi = duiMap.get(tempName);
                    if (tempView instanceof TextView) {
                        value = ((TextView) tempView).getText().toString();
                        // For decimals an empty field and "0.0" both become "0". Other values must
                        // pass NumberUtils.isNumeric unless the pressed button is "强制签收" or "拒收".
                        if (tempUi.getType().equals("d")) {
                            if (((TextView) tempView).getText().toString().length() == 0) {
                                value = "0";
                            }
                            if ("0.0".equals(value)) {
                                value = "0";
                            } else {
                                if (!NumberUtils.isNumeric(value) && !value.equals("0") && !ui.getName().equals("强制签收") && !ui.getName().equals("拒收")) {
                                    errorMessage = "不允许输入负数,非数字";
                                }
                            }
                        }

                        // A required empty text field, or one over 200 characters, sets an error.
                        // Errors overwrite each other, so the toast shows the last failing field's
                        // message.
                        if (tempUi.getType().equals("s")) {
                            if (tempUi.getRequired() && ((TextView) tempView).getText().toString().length() == 0 && !ui.getName().equals("强制签收") && !ui.getName().equals("拒收")) {
                                errorMessage = tempUi.getName() + "必须填写";
                            }
                            if (((TextView) tempView).getText().toString().length() > 200 && !ui.getName().equals("强制签收") && !ui.getName().equals("拒收")) {
                                errorMessage = tempUi.getName() + " 输入过长，最多200字.";
                            }
                            if (value.length() == 0)
                                value = "";
                        }

                        // Required scan fields cannot be empty unless the button is "强制签收" or
                        // "拒收".
                        if (tempUi.getType().equals("st") || tempUi.getType().equals("vst")) {
                            value = ((EditText) tempView).getText().toString();
                            if (value.length() == 0 && tempUi.getRequired() && !ui.getName().equals("强制签收") && !ui.getName().equals("拒收")) {
                                errorMessage = "条码号不能为空.";
                            }
                        }
                        if (tempUi.getType().equals("vct")) {
                            value = ((EditText) tempView).getText().toString();
                            if (value.length() == 0 && tempUi.getRequired() && !ui.getName().equals("强制签收") && !ui.getName().equals("拒收")) {
                                errorMessage = "验证码不能为空.";
                            }
                        }
                    } else if (tempView instanceof Spinner) {
                        // A list field submits the text of its selected option.
                        value = ((Spinner) tempView).getSelectedItem().toString();
                    } else if (tempView instanceof MyGridView) {
                        // A size of 1 means only the add tile is present, so a required image is
                        // missing; the grid's own value stays empty and the image ids travel under
                        // "images".
                        if (tempUi.getRequired() && imageItems.size() == 1 && !ui.getName().equals("强制签收") && !ui.getName().equals("拒收")) {
                            errorMessage = "请上传照片";
                        }
                    }

                    // Each matched input is added even when an error was found, but the message is
                    // then discarded.
                    uMessage.addUI(new UUI(tempUi.getType(), tempName, value));
                }
            }
        } else {
            verifyButton = lastButton;
        }
        // 超围栏签收
        if (ui.getName() != null && ui.getName().equals("超围栏签收")) {
            uMessage.addUI(new UUI(ui.getType(), ui.getName(), forceFlag));
        }
        if (ui.getName() != null && ui.getName().equals("强制签收")) {
            uMessage.addUI(new UUI(ui.getType(), ui.getName(), forceFlag));
        }
        // The value is the location text that the button handler stored in the entry.
        if (isLocationInfo)
            uMessage.addUI(new UUI(ui.getType(), "定位点", ui.getValue()));
        // "images" is always sent: the JSON of uploadedImages when at least one image is in the
        // grid and one upload has returned ids, and an empty string otherwise.
        if (imageItems.size() > 1 && uploadedImages.size() > 0) {
            // 将数组转成json
            String imagesJsonStr = JsonUtils.toJson(uploadedImages);
            uMessage.addUI(new UUI("im", "images", imagesJsonStr));
        } else {
            uMessage.addUI(new UUI("im", "images", ""));
        }

        // The request uses code 2, so its reply reaches onDataResponse, showError or
        // onSpecialResponse with that code.
        if (TextUtils.isEmpty(errorMessage)) {
            String json = JsonUtils.toJson(uMessage);
            HouseWebRequest request = new HouseWebRequest(context, 2,
                    callback);
            request.getLocationSortingException(driverId, orderId, json, context.getResources().getString(R.string.request_loading));
        } else {
            showToast(errorMessage);
            lastButton.setEnabled(true);
        }
    }

    /**
     * Runs only when verifyButton is set. The button is disabled and the timer ticks every second
     * after a one-second delay, sending 60, 59, … 1, 0 to countdownHandler, so the button comes
     * back after about 61 seconds.
     */
    private void startCountdown() {
        if (verifyButton != null) {
            verifyButton.setEnabled(false);
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                int i = 60;

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = i--;
                    countdownHandler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void showError(int requestCode, KeyValue error) {
        if (lastButton != null) {
            lastButton.setEnabled(true);
        }
        if (requestCode == 2 && currentDui.getName().equals("获取校验码")) {
            startCountdown();
        }
        showToast(error.getValue());
    }

    @Override
    protected void onDataResponse(int requestCode, String response) {
        // Code 1 is an image upload reply, and code 2 is a form submit reply, which closes the
        // screen as a success, or for the verify code button starts its countdown.
        if (requestCode == 1) {
            // A reply that fails to parse or carries an empty list is reported as a failure, and
            // the pending image is dropped.
            UpdateAttachment uploadModel = JsonUtils.fromJson(response, UpdateAttachment.class);
            if (uploadModel != null && uploadModel.getList().size() > 0) {
                if (imageItems != null && imageItems.size() == 0) {
                    HashMap<String, Object> addImageItem = new HashMap<String, Object>();
                    addImageItem.put("imageItem", R.mipmap.add_icon);
                    addImageItem.put("type", 1);
                    imageItems.add(addImageItem);
                }
                // The new image goes just before the add tile: [add] becomes [img1, add], then
                // [img1, img2, add]. The ids from the reply are appended to uploadedImages.
                Map<String, Object> lastItem = imageItems.get(imageItems.size() - 1);
                imageItems.remove(lastItem);
                imageItems.add(pendingImageItem);
                imageItems.add(lastItem);
                uploadedImages.addAll(uploadModel.getList());
                imageAdapter.notifyDataSetChanged();
            } else {
                showToast("处理错误，请重试");
            }
        } else if (requestCode == 2 && currentDui.getName().equals("获取校验码")) {
            startCountdown();
        } else if (requestCode == 2) {
            lastButton.setEnabled(true);
            // On success a broadcast with this action is sent, then the screen closes with
            // RESULT_OK and the exit animation from finish.
            Intent intent = new Intent("com.melnolix.locationlib.sevice.REPAIR_UP_LOCATION_BROADCAST");
            sendBroadcast(intent);
            showToast("操作成功!");
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onSpecialResponse(final int requestCode, String specialMsg) {
        if (specialMsg.length() > 0 && (!specialMsg.contains("{") || !specialMsg.contains("}"))) {
            final AlertConfirmDialog dialog = new AlertConfirmDialog(this);
            dialog.setTitleText("异常原因");
            dialog.setContentText(specialMsg);
            dialog.setCanceledOnTouchOutside(true);

            dialog.setConfirmText(R.string.alert_dialog_confirm);
            dialog.setCancelText(R.string.alert_dialog_cancel);

            dialog.setConfirmClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceFlag = "1";
                    if (currentDui != null) {
                        submitDui(currentDui, true);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceFlag = "0";
                    if (lastButton != null) {
                        lastButton.setEnabled(true);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Name of the field whose scan icon was tapped; it is set before the scanner starts and read
     * when request 10 returns.
     */
    private String scanTargetKey;

    protected void startScan(String key) {
        scanTargetKey = key;
        Intent intent = new Intent(this, OrderQrCodeCaptureScanActivity.class);
        intent.putExtra(OrderQrCodeCaptureScanActivity.EXTRA_SCAN_TITLE, key);
        startActivityForResult(intent, 10);
    }

    /**
     * Scan fields are registered as EditText, so the lookup by name can be cast directly; an
     * unknown key leaves all fields unchanged.
     */
    public void fillScanResult(String qrCode) {
        EditText view = (EditText) (inputViews.get(scanTargetKey));
        if (view != null) {
            view.setText(qrCode);
        }
    }

    /**
     * File the camera writes to; request 0 uploads this URI and does not read the result intent.
     */
    private Uri captureUri;

    /**
     * Created when an "lpi" row is rendered, and refreshed after each upload and deletion.
     */
    public BaseAdapter imageAdapter;

    /**
     * The transition is set after super.finish so that closing uses the bottom slide.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    public void chooseImagePicture(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
        showState(STATE_DETAIL, false);
    }

    public void chooseImageCapture(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A UUID-based name gives a unique temp file with the "SIGN" prefix and ".jpg" suffix. If
        // creating it fails, the intent goes out without EXTRA_OUTPUT and captureUri keeps its
        // earlier value.
        String fileName = UUID.randomUUID().toString();
        File imageLocalDir = new File(imageDir);
        if (!imageLocalDir.exists()) {
            imageLocalDir.mkdirs();
        }
        try {
            captureUri = Uri.fromFile(File.createTempFile("SIGN" + fileName, ".jpg", imageLocalDir));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        } catch (IOException e) {
        }
        startActivityForResult(intent, 0);
        showState(STATE_DETAIL, false);
    }

    /**
     * Cancelling the chooser returns to the form with the slide animation.
     */
    public void chooseImageCancel(View view) {
        showState(STATE_DETAIL, true);
    }

    /**
     * Called by the grid adapter through PositionListener; -1 means nothing was chosen, and any
     * other index is removed from imageItems and uploadedImages before the grid refreshes.
     */
    @Override
    public void onPositionSelected(int position) {
        if (position != -1) {
            imageItems.remove(position);
            uploadedImages.remove(position);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A tile showing new_add_icon opens the image chooser panel; any other tile opens
     * ShowImageActivity with its URI and position under request 2, whose result may name a
     * position to delete.
     */
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, Object> data = (HashMap<String, Object>) parent.getAdapter().getItem(position);
                if (data != null) {
                    if (data.get("imageItem") != null
                            && Integer.valueOf(data.get("imageItem").toString()) == R.mipmap.new_add_icon) {
                        showState(STATE_IMAGE, true);

                    } else {
                        Uri imageFile = (Uri) (data.get("IMAGE_FILE"));
                        Intent intent = new Intent(OrderDuiListActivity.this, ShowImageActivity.class);
                        intent.putExtra("IMAGE_FILE", imageFile);
                        intent.putExtra("INDEX", position);
                        startActivityForResult(intent, 2);
                    }

                }
            }
        };
    }

    public void getVerifyCode(View view) {
    }

    /**
     * Returns to the form with animation; the typed code stays in its verify field for submitDui.
     */
    public void verifyConfirm(View view) {
        showState(STATE_DETAIL, true);
    }

    public void orderSignDetailBack(View view) {
    }

    /**
     * Closing here sets no result, so the caller gets RESULT_CANCELED.
     */
    public void orderSignDetailCancel(View view) {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    String sn = data.getStringExtra(OrderQrCodeCaptureScanActivity.EXTRA_RECEIVER_QR_CODE);
                    fillScanResult(sn);
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        // The captured file becomes the pending grid entry and is uploaded with
                        // request code 1; the grid changes only when the upload reply arrives.
                        pendingImageItem = new HashMap<String, Object>();
                        pendingImageItem.put("IMAGE_FILE", captureUri);
                        pendingImageItem.put("type", 0);
                        String driverId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP",
                                "XMPP_USERNAME", "");
                        DriverRequest request = new DriverRequest(context, 1, callback);
                        request.uploadAttachment(driverId, captureUri, "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        // The gallery result's data URI is uploaded the same way as a captured
                        // photo.
                        Uri imageInfo = data.getData();
                        pendingImageItem = new HashMap<String, Object>();
                        pendingImageItem.put("IMAGE_FILE", imageInfo);
                        pendingImageItem.put("type", 0);
                        String driverId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP",
                                "XMPP_USERNAME", "");
                        DriverRequest request = new DriverRequest(context, 1, callback);
                        request.uploadAttachment(driverId, imageInfo, "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        // deletePos is -1 when the preview deleted nothing; otherwise the same
                        // index is removed from both lists, as in onPositionSelected.
                        int deletePos = data.getIntExtra("deletePos", -1);
                        if (deletePos != -1) {
                            imageItems.remove(deletePos);
                            uploadedImages.remove(deletePos);
                            imageAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {

                    }
                }
                break;

        }
    }
}
