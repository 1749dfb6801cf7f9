/*
 * Screen for entering a driver's phone, name, plate, vehicle type and ID card and sending them to
 * the server with attached photos; a search box can also prefill those fields from an existing
 * driver record. Photos from the camera or gallery are added both to imageUris and to
 * imageItemList, where they are inserted just before the trailing "add" tile, and ImageGridAdapter
 * draws that shared list. A viewer screen can hand back a grid position to delete. Request code 0
 * is the driver lookup and code 1 is the save; onDataResponse and showError branch on those codes.
 * An ACTIVITY_CREATE_TYPE extra of "1" shows the search row and sends the save to the shipment
 * store path.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnolix.android.common.component.image.ImageCallback;
import com.melnolix.android.common.component.image.ImageLoader;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.BitmapLoader;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.model.ImageFile;
import com.solmelor.house.request.DriverRequest;
import com.solmelor.house.utils.FileUtils;
import com.solmelor.house.widget.gridview.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddDriverActivity extends BasicActivity implements TextWatcher {
    private EditText searchEdit;
    private EditText driverNameEdit;
    private EditText phoneEdit;
    private EditText carNumberEdit;
    private EditText carTypeEdit;
    private EditText idCardEdit;

    /**
     * Plate numbers parsed from the "vehicle" array of a lookup reply; it starts empty and is
     * replaced only when that array parses.
     */
    private CharSequence[] vehicleNos;
    private MyGridView imageGridView;
    public BaseAdapter imageAdapter;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static AddDriverActivity instance = null;
    /**
     * Folder for camera temp files: the app's system path plus "DCIM", set in onCreate.
     */
    public String imageSavePath = null;
    /**
     * URIs handed to storeDriver on save; each photo tile in imageItemList has a matching entry
     * here, added and removed together in onActivityResult.
     */
    public List<Uri> imageUris = new ArrayList<Uri>();
    /**
     * Backing list of the grid, shared with ImageGridAdapter: photo maps carry "type" 0 and
     * "IMAGE_FILE", the add tile carries "type" 1 and "imageItem", and the add tile is kept as the
     * last element.
     */
    private List<Map<String, Object>> imageItemList = new ArrayList<Map<String, Object>>();
    /**
     * File URI the camera is told to write to; onActivityResult request 0 reads the photo back
     * from it.
     */
    private Uri captureUri;
    /**
     * Static handle on the last image source dialog, so the cancel choice can dismiss it.
     */
    static AlertDialog pickerDialog = null;
    private RelativeLayout searchCountLayout;
    /**
     * Null when the extra is missing, which is why every check on it goes through
     * TextUtils.isEmpty before equals.
     */
    private String activityCreateType = "0";//创建司机还是上传配送单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_driver);
        instance = this;
        imageSavePath = FileUtils.getSysPath(getApplicationContext()) + File.separator + "DCIM";
        activityCreateType = getIntent().getStringExtra("ACTIVITY_CREATE_TYPE");
        vehicleNos = new CharSequence[]{};
        // 标题设置
        if (null == getIntent().getStringExtra("ACTIVITY_TITLE_STR") || getIntent().getStringExtra("ACTIVITY_TITLE_STR").length() <= 0)
            setHeadTitle("创建司机");
        else
            setHeadTitle(getIntent().getStringExtra("ACTIVITY_TITLE_STR"));
        setBackIcon(R.mipmap.common_head_back_icon);
        setRightIcon(0);
        searchCountLayout = findViewById(R.id.search_driver_count_layout);
        // Only type "1" shows the search row; a null or any other value hides it.
        if (!TextUtils.isEmpty(activityCreateType) && activityCreateType.equals("1")) {
            searchCountLayout.setVisibility(View.VISIBLE);
        } else {
            searchCountLayout.setVisibility(View.GONE);
        }

        searchEdit = findViewById(R.id.search_driver_edit);
        phoneEdit = findViewById(R.id.driver_phone_edit);
        driverNameEdit = findViewById(R.id.driver_name_edit);
        carNumberEdit = findViewById(R.id.driver_carNumber_edit);
        carTypeEdit = findViewById(R.id.driver_carType_edit);
        idCardEdit = findViewById(R.id.driver_digit_edit);
        // The activity itself is the watcher, so onTextChanged below filters what is typed into
        // the ID card field.
        idCardEdit.addTextChangedListener(this);
        imageGridView = findViewById(R.id.driver_gridview);
        // Seeds the grid with the single add tile; photos are later inserted in front of it, which
        // keeps it last.
        Map<String, Object> addItem = new HashMap<String, Object>();
        addItem.put("imageItem", R.mipmap.add_icon);
        addItem.put("type", 1);
        imageItemList.add(addItem);
        imageAdapter = new ImageGridAdapter(imageItemList);
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnItemClickListener(createGridItemClickListener());
        imageGridView.setPadding(0, 0, 0, 20);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * For the save request (code 1) with a non-empty error, the search text is copied into the
     * phone field and a message is shown; a body containing "<html>" becomes a generic failure
     * text. After that the raw server value is shown for every request code.
     */
    @Override
    protected void showError(final int requestCode, KeyValue returnValue) {
        if (requestCode == 1) {
            if (!TextUtils.isEmpty(returnValue.getValue())) {
                String message = "";
                if (returnValue.getValue().contains("<html>")) {
                    message = "因异外情况操作失败!";
                }
                phoneEdit.setText(searchEdit.getText().toString());
                showToast(message);
            }
        }
        showToast(returnValue.getValue());
    }

    @Override
    protected void onDataResponse(int requestCode, String data) {
        // A successful save shows the server text and closes the screen.
        if (requestCode == 1) {
            showToast(data);
            finish();
            return;
        } else if (requestCode == 0) {
            try {
                // Lookup reply: the top-level "message" is always shown, and "driver" is a JSON
                // string that is parsed again before the fields are filled from its keys.
                JSONObject jsonobject = new JSONObject(data);
                if (jsonobject != null && jsonobject.length() > 0) {
                    String message = jsonobject.optString("message", "");
                    showToast(message);
                    // If "driver" is missing, optString yields "" and new JSONObject("") throws;
                    // the outer catch then leaves every field unchanged.
                    JSONObject driverObject = new JSONObject(jsonobject.optString("driver", ""));
                    if (driverObject != null && driverObject.length() > 0) {
                        phoneEdit.setText(driverObject.optString("mobileTel", ""));
                        driverNameEdit.setText(driverObject.optString("name", ""));
                        carNumberEdit.setText(driverObject.optString("vehicleNo", ""));
                        carTypeEdit.setText(driverObject.optString("vehicleType", ""));
                        idCardEdit.setText(driverObject.optString("idCard", ""));

                        JSONArray vehicleArray = null;
                        try {
                            // A missing or bad "vehicle" string throws here and keeps the previous
                            // vehicleNos. A bad single element is skipped by the inner catch, so
                            // for example three entries with one broken give a two-plate array.
                            vehicleArray = new JSONArray(driverObject.optString("vehicle", ""));
                            List<String> list_vehicleNos = new ArrayList<String>();
                            for (int i = 0; i < vehicleArray.length(); i++) {
                                try {
                                    JSONObject object = new JSONObject(vehicleArray.getString(i));
                                    list_vehicleNos.add(object.optString("vehicleNo", ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            vehicleNos = list_vehicleNos.toArray(new CharSequence[list_vehicleNos.size()]);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three choices: index 0 starts the camera with request code 0, index 1 starts the gallery
     * picker with code 1, and index 2 just dismisses.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDriverActivity.this);
        builder.setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // A random UUID in the temp file name keeps each capture separate. If
                        // creating the folder or file throws, the error is swallowed and the
                        // camera still starts, but without EXTRA_OUTPUT and with captureUri
                        // unchanged.
                        String uuid = UUID.randomUUID().toString();
                        File externalDir = new File(imageSavePath);
                        if (!externalDir.exists())
                            externalDir.mkdirs();
                        File file = File.createTempFile("SIGN" + uuid, ".jpg", externalDir);
                        captureUri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    } catch (IOException e) {
                        // skip
                    }
                    startActivityForResult(intent, 0);
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                } else {
                    if (pickerDialog != null)
                        pickerDialog.dismiss();
                }
            }
        });
        pickerDialog = builder.create();
        pickerDialog.show();
    }

    /**
     * A click on the add tile opens the source dialog; a click on a photo opens ShowImageActivity
     * with the photo's URI and grid position under request code 2, and that screen may return
     * "deletePos".
     */
    public AdapterView.OnItemClickListener createGridItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getAdapter().getItem(position);
                if (null == item) return;
                // Photo maps have no "imageItem" key, so they always take the else branch.
                if (null != item.get("imageItem") && Integer.valueOf(item.get("imageItem").toString()) == R.mipmap.add_icon) {
                    showImageSourceDialog();
                } else {
                    ImageFile imageFile = (ImageFile) item.get("IMAGE_FILE");
                    Intent intent = new Intent(AddDriverActivity.this, ShowImageActivity.class);
                    intent.putExtra("IMAGE_FILE", imageFile.getUri());
                    intent.putExtra("INDEX", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 2);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri = null;
        ImageFile imageFile = null;
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The captured file is loaded with 2000 by 2000 bounds and inserted into
                        // the media store; the content URI returned from that insert, not
                        // captureUri, is what gets stored and later uploaded.
                        Bitmap bitmap = BitmapLoader.loadScaled(getApplicationContext(), captureUri, 2000, 2000);
                        imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                        imageUris.add(imageUri);
                        // Takes off the add tile, appends the photo and puts the add tile back, so
                        // [add] becomes [photo, add] and [p1, add] becomes [p1, p2, add].
                        Map<String, Object> bottomMap = imageItemList.get(imageItemList.size() - 1);
                        imageItemList.remove(bottomMap);
                        imageFile = FileUtils.getFileMapFromContentUri(imageUri, getContentResolver());
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("IMAGE_FILE", imageFile);
                        map.put("type", 0);
                        imageItemList.add(map);
                        imageItemList.add(bottomMap);
                        imageAdapter.notifyDataSetChanged();

                        // The bitmap is only needed for the media store insert, so it is recycled
                        // once the tile is added.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Gallery results keep the URI exactly as the picker returned it.
                        imageUri = data.getData();
                        imageUris.add(imageUri);
                        Map<String, Object> bottomMap = imageItemList.get(imageItemList.size() - 1);
                        imageItemList.remove(bottomMap);
                        imageFile = FileUtils.getFileMapFromContentUri(imageUri, getContentResolver());
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("IMAGE_FILE", imageFile);
                        map.put("type", 0);
                        imageItemList.add(map);
                        imageItemList.add(bottomMap);
                        imageAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The returned position is a grid position, which is also an index into
                        // imageItemList because the adapter reads that list directly; -1 means
                        // nothing was deleted.
                        int position = data.getIntExtra("deletePos", -1);
                        if (position != -1) {
                            Map<String, Object> deleteMap = imageItemList.get(position);
                            ImageFile delteImageFile = (ImageFile) deleteMap.get("IMAGE_FILE");
                            // List.remove(Object) drops the first URI equal to the photo's URI,
                            // and the tile at that position is removed right after.
                            imageUris.remove(delteImageFile.getUri());
                            imageItemList.remove(position);
                            imageAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // skip
                    }
                }
                break;
        }
    }

    /**
     * Holds the same list object as imageItemList, not a copy, so changes made in onActivityResult
     * appear once notifyDataSetChanged is called.
     */
    class ImageGridAdapter extends BaseAdapter {
        private List<Map<String, Object>> imageItems = new ArrayList<Map<String, Object>>();
        private LayoutInflater inflater;

        public ImageGridAdapter(List<Map<String, Object>> images) {
            this.imageItems = images;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return imageItems.size();
        }

        public Object getItem(int position) {
            return imageItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. Type 0 maps load their thumbnail bytes through
         * ImageLoader, and anything else shows the add icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.image_item, null);
            }
            ImageView image = convertView.findViewById(R.id.image_item);
            Map<String, Object> map = (Map<String, Object>) getItem(position);
            if (null != map.get("type") && Integer.valueOf(map.get("type").toString()) == 0) {
                ImageFile imageFile = (ImageFile) map.get("IMAGE_FILE");
                ImageLoader.load(imageFile.getThumbnailsData(), image, new ImageCallback() {
                    public void onImageLoaded(Drawable imageDrawable, ImageView image) {
                        image.setImageDrawable(imageDrawable);
                    }
                });
            } else {
                image.setImageDrawable(getResources().getDrawable(R.mipmap.add_icon));
            }
            return convertView;
        }
    }

    /**
     * Checks run in order and stop at the first failure: phone present, phone at least 11
     * characters (10 is rejected, 12 passes), name, plate, vehicle type. The ID card and photos
     * may be empty.
     */
    public void saveDriver(View view) {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            showToast("手机号不能为空.");
            return;
        }
        if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && phoneEdit.getText().toString().length() < 11) {
            showToast("手机号格式错误.");
            return;
        }
        if (TextUtils.isEmpty(driverNameEdit.getText().toString())) {
            showToast("司机名不能为空.");
            return;
        }
        if (TextUtils.isEmpty(carNumberEdit.getText().toString())) {
            showToast("车牌号不能为空.");
            return;
        }
        if (TextUtils.isEmpty(carTypeEdit.getText().toString())) {
            showToast("车型不能为空.");
            return;
        }
        String username = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        String companyId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_COMPANY_ID", "");
        if (!TextUtils.isEmpty(companyId) && companyId.contains(".")) {
            try {
                // Keeps the part before the first dot, for example "12.0" becomes "12"; an id
                // without a dot, such as "12", is sent as it is.
                companyId = companyId.substring(0, companyId.indexOf("."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Request code 1 sends the reply to the save branches of onDataResponse and showError.
        DriverRequest request = new DriverRequest(context, 1, callback);
        // Type "1" stores to the shipment path; any other value, including null, stores to the
        // driver path.
        if (!TextUtils.isEmpty(activityCreateType) && activityCreateType.equals("1")) {
            request.storeDriver(username, companyId, driverNameEdit.getText().toString(), idCardEdit.getText().toString(), carNumberEdit.getText().toString(),
                    carTypeEdit.getText().toString(), phoneEdit.getText().toString(), imageUris, DriverRequest.shipmentStorePath, "");
        } else {
            request.storeDriver(username, companyId, driverNameEdit.getText().toString(), idCardEdit.getText().toString(), carNumberEdit.getText().toString(),
                    carTypeEdit.getText().toString(), phoneEdit.getText().toString(), imageUris, DriverRequest.driverStorePath, "");
        }
    }

    /**
     * Looks up a driver by the search text under request code 0, after trimming the company id the
     * same way saveDriver does; onDataResponse fills the form from the reply.
     */
    public void searchDriver(View view) {
        if (TextUtils.isEmpty(searchEdit.getText())) {
            showToast("手机号或车牌号不能为空.");
            return;
        }
        String username = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        String companyId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_COMPANY_ID", "");
        if (!TextUtils.isEmpty(companyId) && companyId.contains(".")) {
            try {
                companyId = companyId.substring(0, companyId.indexOf("."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        DriverRequest request = new DriverRequest(context, 0, callback);
        // The last argument is the progress text shown while the request runs.
        request.queryDriver(username, companyId, searchEdit.getText().toString(), "处理中,请稍后...");
    }

    /**
     * Besides ideographs, this matches general punctuation and half-width or full-width forms, so
     * curly quotes and full-width digits count as well.
     */
    private final boolean isCjkChar(char input) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(input);
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Stops at the first matching char; an empty string returns false.
     */
    public final boolean containsCjkText(String content) {
        boolean containsResult = false;
        char[] c = content.toCharArray();
        for (int j = 0; j < c.length; j++) {
            if (isCjkChar(c[j])) {
                containsResult = true;
                break;
            }
        }
        return containsResult;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    /**
     * Only the inserted span s[start, start+count) is checked. If it matches, the field is cut
     * back to the text before start, so typing "中" after "1234" leaves "1234", and a paste in the
     * middle also drops the tail.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String insertStr = s.toString().substring(start, start + count);
        if (containsCjkText(insertStr)) {
            String sStr = s.toString().substring(0, start);
            // setText fires onTextChanged again with start 0 over the shortened text, which has no
            // matching chars, so the reset does not loop.
            idCardEdit.setText(sStr);
            idCardEdit.setSelection(sStr.length());
        }
    }
    public void afterTextChanged(Editable s) {}
}
