/*
 * Runs the settings screen: it shows the account as "account/name", the app version and the
 * current warehouse name, and routes taps to user info, password change, an upgrade check or a
 * warehouse switch. The upgrade check started during setup reports back through onNewVersion,
 * which reveals the new-version marker. A warehouse switch sends a UserSecurityRequest with code
 * 13; its reply is parsed into a HouseInfoList and handed to SettingChooseHouseWheelActivity,
 * started with code 11, and that activity's "chooseHouse" result replaces the displayed name.
 */
package com.solmelor.house.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.upgrade.update.UpgradeCallback;
import com.melnolix.upgrade.util.PreferencesUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.ModifyPasswordActivity;
import com.solmelor.house.activity.SettingChooseHouseWheelActivity;
import com.solmelor.house.activity.UserInfoActivity;
import com.solmelor.house.application.MelnolixWLHouseApplication;
import com.solmelor.house.model.HouseInfoList;
import com.solmelor.house.request.UserSecurityRequest;

import java.io.Serializable;

public class SettingFragment extends BaseFragment implements View.OnClickListener,UpgradeCallback {

	public SettingFragment(){
		super();
	}
	
	@SuppressLint("ValidFragment")
	public SettingFragment(String str){
		super();
		fragmentName = str;
	}
	
	/**
	 * Assigned in onActivityCreated before initViews, which reads preferences and views through
	 * it.
	 */
	protected MainActivity activity;
	private View rootView;
	private TextView houseNameText;
	/**
	 * 初始化视图
	 */
	private void initViews(){
		// Account and name come from shared preferences and default to "", so a missing name shows
		// as "account/".
		String username = (String) PreferenceUtils.getValue(activity, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");    //账号
		String nameString= (String) PreferenceUtils.getValue(activity, "melnoLix_House_Client_SP", "USER_NAME", "");  //名称
		((TextView)activity.findViewById(R.id.accountName)).setText(username+"/"+nameString);
		((TextView) activity.findViewById(R.id.versionUpdate_textView)).setText(activity.getVersionName());
		// Passing this as UpgradeCallback is what lets onNewVersion show the marker.
		MelnolixWLHouseApplication.getInstance().upgradeManager.checkUpgrade(activity,this);
		houseNameText=(TextView) activity.findViewById(R.id.choose_house_name_txt);
		// The warehouse name is read with a different preference helper from the one used above,
		// from the same preference file.
		String switchHouseName=(String) PreferencesUtils.get(activity, "melnoLix_House_Client_SP", "SWITCH_HOUSE_NAME", "");
		houseNameText.setText(switchHouseName);
		//点击事件监听
		RelativeLayout setting_account_manager = (RelativeLayout) activity.findViewById(R.id.setting_account_manager_layout);
		RelativeLayout setting_modify_password = (RelativeLayout) activity.findViewById(R.id.setting_modify_password_layout);
		RelativeLayout setting_version_update = (RelativeLayout) activity.findViewById(R.id.setting_update_version_layout );
		RelativeLayout setting_choose_house = (RelativeLayout)activity.findViewById(R.id.setting_choose_house_layout);
		setting_account_manager.setOnClickListener(this);
		setting_modify_password.setOnClickListener(this);
		setting_version_update.setOnClickListener(this);
		setting_choose_house.setOnClickListener(this);
	}
	
	
	/**
	 * Only code 13 errors are shown; failures for other codes are ignored here.
	 */
	@Override
	protected void onErrorResponse(int requestCode, KeyValue error) {
		if(requestCode==13){
			activity.showToast(error.getValue());
		}
	}
	@Override
	protected void onMessageResponse(int requestCode, String response) {
		if(requestCode==13){
			// The reply is trimmed before parsing, and its result list is cast to Serializable so
			// that it fits in the Intent extra.
			HouseInfoList houseInfoList = JsonUtils.fromJson(response.trim(),HouseInfoList.class);
			// 1.获取仓库的数据
			// 2.跳转到选择仓库的界面中
			Intent intent = new Intent(activity, SettingChooseHouseWheelActivity.class);
			intent.putExtra(SettingChooseHouseWheelActivity.EXTRA_QUERY_HOUSE_LIST, (Serializable)houseInfoList.getResult());
			startActivityForResult(intent, 11);
		}
	}

	@Override
	public void onNewVersion(String version) {
		TextView view = (TextView) activity.findViewById(R.id.versionUpdate_newView);
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		initViews();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			// The label changes only for RESULT_OK with a non-empty "chooseHouse"; a cancel leaves
			// the old name.
			if(activity.RESULT_OK==resultCode&&!TextUtils.isEmpty(data.getStringExtra("chooseHouse"))){
				houseNameText.setText(data.getStringExtra("chooseHouse"));
			}
			
			break;
			
		default:
			break;
		}
	}


	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_account_manager_layout://账号管理
				startActivity(new Intent(activity, UserInfoActivity.class));
				break;
				
			case R.id.setting_modify_password_layout://修改密码
				startActivity(new Intent(activity, ModifyPasswordActivity.class));
				break;
			case R.id.setting_update_version_layout://版本更新
				MelnolixWLHouseApplication.getInstance().upgradeManager.checkUpgradeWithMessage(activity, this.getResources().getString(R.string.setting_about_new_version));
				break;
			case R.id.setting_choose_house_layout://切换仓库
				String username = (String) PreferencesUtils.get(activity, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
				// Code 13 ties this request to the branches in onMessageResponse and
				// onErrorResponse.
				UserSecurityRequest userSecurityRequest = new UserSecurityRequest(activity, 13, callback);
				userSecurityRequest.getWarehouseList(username, "获取仓库列表...");
				break;
				
			default:
				break;
			}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps rootView across configuration changes, so onCreateView
		// reuses it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView==null){
			rootView = inflater.inflate(R.layout.layout_setting_fragment_view, null);				
		}
		return rootView;
	}

}
