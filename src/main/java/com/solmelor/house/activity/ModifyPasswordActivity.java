/*
 * Lets the user change the password. modifyPassword checks the three fields against each other and
 * against the stored password, then submitPasswordChange sends them with the stored user id. A
 * success reply stores the new password and closes the screen, opening the main screen first when
 * a beforeActivity extra was given; an error reply shows the server's message.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.upgrade.util.PreferencesUtils;
import com.solmelor.house.R;
import com.solmelor.house.request.AccountRequest;

import java.text.SimpleDateFormat;

/**
 * 通用的密码修改界面<br>
 * intent携带以下参数：<br>
 * 1、beforeActivity:String 标记是从哪一个界面跳到此界面的<br>
 * 2、currentPassword:String用户的当前密码<br>
 */
public class ModifyPasswordActivity extends BasicActivity {

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String beforeActivity;
	private String currentPassword;

	private void submitPasswordChange(String oldPwd, String newPwd, String confirmPwd){
		String userId = (String) PreferencesUtils.get(this,"melnoLix_House_Client_SP", "XMPP_USERNAME","");
		// Request code 0 is used for the single kind of request this screen sends; the reply
		// arrives in onDataResponse or showError.
		AccountRequest request = new AccountRequest(context, 0, super.callback);
		request.modifyPassword(userId, oldPwd, newPwd, confirmPwd, "");
	}

	private void initView(){
		//子类重写父类工具栏
		setHeadTitle(getResources().getString(R.string.modify_pwd_title));
		setRightIcon(0);
		oldPasswordEdit = (EditText) findViewById(R.id.old_passwd_edit);
		newPasswordEdit = (EditText) findViewById(R.id.new_passwd_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_passwd_edit);
		View line2 = findViewById(R.id.line2);
		//Intent传递参数
		Intent intent = getIntent();
		beforeActivity = intent.getStringExtra("beforeActivity");
		currentPassword = intent.getStringExtra("currentPassword");
		// With a currentPassword extra, the old-password field is filled and hidden along with the
		// user name row, so modifyPassword compares the stored password with this extra.
		if (!TextUtils.isEmpty(currentPassword)) {
			LinearLayout loginUserNamnLayout =(LinearLayout) findViewById(R.id.login_username_layout);
			line2.setVisibility(View.GONE);
			loginUserNamnLayout.setVisibility(View.GONE);
			//已经登录用户进来
			oldPasswordEdit.setText(currentPassword);
			oldPasswordEdit.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showError(int requestCode, KeyValue msg) {
		showToast(msg.getValue());
	}

	@Override
	protected void onDataResponse(int requestCode, String json) {
		showToastById(R.string.modify_pwd_success);
		//保存修改后的密码
		PreferencesUtils.put(this, "melnoLix_House_Client_SP", "XMPP_PASSWORD", newPasswordEdit.getText().toString());
		if(beforeActivity!=null){
			startActivity(new Intent(ModifyPasswordActivity.this, MainActivity.class));
			finish();
		}else{
			finish();
		}
	}

	public void forgotPassword(View view){
		Intent intent = new Intent(ModifyPasswordActivity.this,ForgotPasswordActivity.class);
		// The stored mobile number, "" if none, is handed to the forgot-password screen.
		String mobile = (String) PreferencesUtils.get(ModifyPasswordActivity.this,
				"melnoLix_House_Client_SP", "USER_MOBILE","");
		//给忘记密码界面传递手机号参数
		intent.putExtra(ForgotPasswordActivity.EXTRA_MOBILE,mobile);
		startActivity(intent);
	}
	
	public void modifyPassword(View view){
		// Checks run in order and stop at the first failure: an empty field, new and confirm
		// differing, old not matching the stored password, or new equal to old. With stored "a1",
		// old "a1" and new and confirm "b2", the change is submitted.
		String oldPwd = oldPasswordEdit.getText().toString();
		String newPwd = newPasswordEdit.getText().toString();
		String confirmPwd = confirmPasswordEdit.getText().toString();
		String latestPwd = (String) PreferencesUtils.get(this,"melnoLix_House_Client_SP", "XMPP_PASSWORD","");
		//检查输入是否合法
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
			showToastById(R.string.modify_pwd_input_password);
			return;
		} 
		if( !newPwd.equals(confirmPwd)){
			showToastById(R.string.modify_pwd_no_equal_password);
			return;
		} 
		if(!latestPwd.equals(oldPwd)){
			showToastById(R.string.modify_pwd_password_error);
			return;
		} 
		if(oldPwd.equals(newPwd)){
			showToastById(R.string.modify_pwd_cannot_equal_password);
			return;
		} 
		//提交数据
		submitPasswordChange(oldPwd, newPwd, confirmPwd);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_password_activity);
		initView();
	}
	
	@Override
	protected void onResume(){
		// Both extras are read again each time the screen returns, so they follow the current
		// intent.
		super.onResume();
		Intent intent = getIntent();
		beforeActivity = intent.getStringExtra("beforeActivity");
		currentPassword = intent.getStringExtra("currentPassword");
	}

}
