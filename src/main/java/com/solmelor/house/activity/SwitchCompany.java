/*
 * Lets the user pick a company from the JSON list stored under "companyList" in shared
 * preferences, then saves its "name" and "cid" as SWITCH_COMPANY_NAME and SWITCH_COMPANY_ID. Rows
 * only mark a selection, and the footer button asks for confirmation before saving. navigateNext
 * then calls syncMessageSessions, opens DispatchOrderListActivity or AddDriverActivity as chosen
 * by the "nextClass" extra, and finishes. A single company is saved and followed without showing
 * the list, and an empty list ends the screen with a toast.
 */
package com.solmelor.house.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.upgrade.util.PreferencesUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.CompanySwitchAdapter;
import com.solmelor.house.widget.cornerlistVie.CornerListView;

import java.util.ArrayList;

public class SwitchCompany extends BasicActivity {
    private CornerListView companyListView;
    private String username;
    private CompanySwitchAdapter companyAdapter;
    /**
     * Parsed from the stored JSON; each entry is a map read by its "cid" and "name" keys.
     */
    private ArrayList<LinkedTreeMap> companies;
    /**
     * Stays null until a row is tapped or the only company is taken, and the footer button refuses
     * to proceed while it is null.
     */
    private LinkedTreeMap selectedCompany = null;
    /**
     * Comes from the "nextClass" extra, default 0: any positive value leads to
     * DispatchOrderListActivity, and zero or a negative value leads to AddDriverActivity.
     */
    private int nextTarget;

    @Override
    protected void showError(int method, KeyValue errData) {
    }

    @Override
    protected void onDataResponse(int method, String response) {

    }


    private class CompanyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // String form of the cid, built with the same "" + concatenation used when it is
            // saved.
            companyAdapter.setSelectedCompanyId((companies.get(position).get("cid"))+"");
            companyAdapter.notifyDataSetChanged();
            selectedCompany = companies.get(position);
        }

    }

    public void accountSwitchCompany(View view){
        if(selectedCompany == null){
            Toast.makeText(this, "请选择一个公司!", Toast.LENGTH_LONG).show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("您是否确认切换公司?");
            builder.setTitle("提示");
            // The positive slot carries the cancel label and only dismisses; the negative slot
            // carries the confirm label and performs the switch.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_COMPANY_NAME","" + selectedCompany.get("name"));
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_COMPANY_ID","" + selectedCompany.get("cid"));
                    dialog.dismiss();
                    // Both values are saved before navigateNext runs syncMessageSessions and
                    // starts the next screen.
                    navigateNext();
                }
            });
            builder.show();
        }
    }

    private void navigateNext() {
        syncMessageSessions();
        if (nextTarget>0){
            startActivity(new Intent(this, DispatchOrderListActivity.class));
        }else {
            startActivity(new Intent(this, AddDriverActivity.class));
        }

        // Finishing here drops this screen from the back stack on both branches.
        this.finish();
    }

    /**
     * Back just finishes, leaving the saved company unchanged and opening neither next screen.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_company);
        nextTarget = this.getIntent().getIntExtra("nextClass",0);
        setHeadTitle("选择公司");
        setBackIcon(R.mipmap.common_head_back_icon);
        setRightIcon(0);

        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER;
        // Margins are in pixels, so the button's inset varies with screen density.
        params.rightMargin = 100;
        params.leftMargin = 100;
        params.topMargin = 20;
        params.bottomMargin = 20;
        Button determine = new Button(context);
        determine.setBackgroundResource(R.drawable.btn_style_blue);
        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.white);
        determine.setTextColor(colorStateList);
        determine.setText("切换公司");
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSwitchCompany(v);
            }
        });
        ll.addView(determine, params);

        companyListView = (CornerListView) findViewById(R.id.switch_Complay_listView);
        // The confirm button lives in a list footer, added before setAdapter, which older platform
        // versions require for footers.
        companyListView.addFooterView(ll);
        username = (String) PreferencesUtils.get(SwitchCompany.this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        String json = (String) PreferencesUtils.get(this, "melnoLix_House_Client_SP","companyList","");
        // With no stored list, the screen stays open with an empty list and no message.
        if(!TextUtils.isEmpty(json)){
            // Removes every space, including those inside values, so a company name "North Depot"
            // is parsed and saved as "NorthDepot".
            json = json.replace(" ","");
            companies = JsonUtils.fromJson(json,ArrayList.class);
            if(companies!=null && companies.size()!=0 ) {
                // Exactly one company: it is saved and navigated to from onCreate, so this screen
                // finishes before the user sees it.
                if(companies.size()==1){
                    // 仅有一个公司，直接跳转
                    selectedCompany = companies.get(0);
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_COMPANY_NAME","" + selectedCompany.get("name"));
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_COMPANY_ID","" + selectedCompany.get("cid"));
                    this.navigateNext();
                }else {
                    companyAdapter = new CompanySwitchAdapter(companies,"",this);
                    companyListView.setAdapter(companyAdapter);
                    companyAdapter.notifyDataSetChanged();
                    companyListView.setOnItemClickListener(new CompanyItemClickListener());
                }
            }else{
                showToast("暂无公司，请联系管理员。");
                finish();
            }
        }
    }
}
