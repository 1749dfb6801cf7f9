/*
 * Picks the warehouse the user works in and checks the user's roles for it, driven by two requests
 * routed by method code. onCreate asks for the warehouse list (10). Its reply either auto-selects
 * a sole warehouse, shows the list, or sends the user to MainActivity when there is none. Saving a
 * warehouse under SWITCH_HOUSE_NAME and SWITCH_HOUSE_ID is followed by a user request (20), whose
 * "houseAdmin", "houseNode" and "busiUser" flags decide between MainActivity and LoginActivity.
 * Back is blocked with a toast.
 */
package com.solmelor.house.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.upgrade.util.PreferencesUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.HouseSwitchAdapter;
import com.solmelor.house.model.HouseInfo;
import com.solmelor.house.model.HouseInfoList;
import com.solmelor.house.request.UserSecurityRequest;
import com.solmelor.house.widget.cornerlistVie.CornerListView;

import java.util.Map;

public class SwitchWarehouseActivity extends BasicActivity{
    private CornerListView houseListView;
    private String username;
    private HouseSwitchAdapter houseAdapter;
    private HouseInfo selectedHouse = null;
    /**
     * Set by the method-10 reply; the row listener indexes into its result with the clicked
     * position.
     */
    private HouseInfoList houseList = null;


    @Override
    protected void showError(int method, KeyValue errData) {
        // Both request codes show the error's value as a toast and leave the screen in place.
        switch (method){
            case 10:
                showToast(errData.getValue());
                break;
            case 20:
                showToast(errData.getValue());
                break;
        }
    }

    @Override
    protected void onDataResponse(int method, String response) {
        switch (method){
            case 10:
                // Read before the single-warehouse branch overwrites it, and passed to the adapter
                // as the previously saved id.
                String savedHouseId = (String) PreferencesUtils.get(this,"melnoLix_House_Client_SP","SWITCH_HOUSE_ID","");
                houseList = JsonUtils.fromJson(response.trim(),HouseInfoList.class);
                // Exactly one warehouse: it is saved and used for the user request at once; unlike
                // the confirm dialog, this path does not call syncMessageSessions.
                if(houseList.getResult()!=null && houseList.getResult().size() == 1){
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_HOUSE_NAME",houseList.getResult().get(0).getName());
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_HOUSE_ID",houseList.getResult().get(0).getwId());
                    UserSecurityRequest req = new UserSecurityRequest(context, 20, callback);
                    req.getAuthUser(username, houseList.getResult().get(0).getwId(), "");
                }else if(houseList.getResult()!=null && houseList.getResult().size() > 0){
                    houseAdapter = new HouseSwitchAdapter(houseList.getResult(), savedHouseId, "", this);
                    houseListView.setAdapter(houseAdapter);
                    houseAdapter.notifyDataSetChanged();
                    houseListView.setOnItemClickListener(new HouseItemClickListener());
                }else{
                    showToast("暂无仓库，请联系管理员。");
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            case 20:
                Map<String, Object> userData = JsonUtils.fromJson(response, Map.class);
                boolean isHA = (Boolean) userData.get("houseAdmin");
                boolean isHN = (Boolean) userData.get("houseNode");
                boolean isBU = (Boolean) userData.get("busiUser");
                // 要求3个条件 满足其一方可
                if(isHA || isHN || isBU){
                    // Any one flag is enough, so houseAdmin false, houseNode true and busiUser
                    // false still opens MainActivity. The three flags are saved only on this
                    // branch, and the LoginActivity branch writes none of them.
                    PreferencesUtils.put(this,"melnoLix_House_Client_SP", "HOUSEADMIN",isHA);
                    PreferencesUtils.put(this,"melnoLix_House_Client_SP", "HOUSENODE", isHN);
                    PreferencesUtils.put(this,"melnoLix_House_Client_SP", "BUSIUSER", isBU);
                    startActivity(new Intent(this, MainActivity.class));
                }else{
                    startActivity(new Intent(this, LoginActivity.class));
                }
                // Finishes on both branches, so this screen does not stay beneath MainActivity or
                // LoginActivity.
                finish();
                break;
        }
    }

    private class HouseItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The wId marks the chosen row in the adapter; selectedHouse is only read when the
            // footer button confirms.
            houseAdapter.setSelectedWId(houseList.getResult().get(position).getwId());
            houseAdapter.notifyDataSetChanged();
            selectedHouse =  houseList.getResult().get(position);
        }

    }

    /**
     * Guards against confirming before a row is tapped, since selectedHouse starts null.
     */
    public void accountSwitchHouse(View view){
        if(selectedHouse == null){
            Toast.makeText(this, "请选择一个仓库!", Toast.LENGTH_LONG).show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("您是否确认切换仓库?");
            builder.setTitle("提示");
            // The positive slot holds the cancel label and just dismisses; the negative slot holds
            // the confirm label and saves.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_HOUSE_NAME",selectedHouse.getName());
                    PreferencesUtils.put(context,"melnoLix_House_Client_SP","SWITCH_HOUSE_ID",selectedHouse.getwId());
                    dialog.dismiss();
                    // Sessions are synced after the new warehouse id is stored and before the role
                    // check is requested.
                    syncMessageSessions();
                    UserSecurityRequest req = new UserSecurityRequest(context, 20, callback);
                    req.getAuthUser(username, selectedHouse.getwId(), "");
                }
            });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes this screen; a warehouse has to be chosen.
        showToast("请选择一个仓库!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_company);
        setHeadTitle(getResources().getString(R.string.switch_house_title));
        setBackIcon(0);
        setRightIcon(0);

        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER;
        params.rightMargin = 100;
        params.leftMargin = 100;
        params.topMargin = 20;
        params.bottomMargin = 20;
        Button determine = new Button(context);
        determine.setBackgroundResource(R.drawable.btn_style_blue);
        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.white);
        determine.setTextColor(colorStateList);
        determine.setText("切换仓库");
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSwitchHouse(v);
            }
        });
        ll.addView(determine, params);

        houseListView = (CornerListView) findViewById(R.id.switch_Complay_listView);
        houseListView.addFooterView(ll);
        username = (String) PreferencesUtils.get(SwitchWarehouseActivity.this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        // Request code 10 routes the list reply to the first case of onDataResponse and any error
        // to showError.
        UserSecurityRequest req = new UserSecurityRequest(context, 10, this.callback);
        req.getWarehouseList(username,"");
    }

}
