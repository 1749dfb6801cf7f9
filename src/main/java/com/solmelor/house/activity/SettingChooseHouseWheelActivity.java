/*
 * Lets the user pick a warehouse on a wheel from the list passed in the QUERY_HOUSE_LIST_KEY extra
 * and confirms the choice with the server. chooseHouseFinish takes the wheel's current index and
 * asks for the user's rights in that house. onDataResponse rejects the choice if all three role
 * flags are false; otherwise it stores the flags, house name and id in preferences and returns the
 * name with RESULT_OK. Cancel just closes, and every exit plays the bottom slide animation.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.upgrade.util.PreferencesUtils;
import com.solmelor.house.R;
import com.solmelor.house.model.HouseInfo;
import com.solmelor.house.request.UserSecurityRequest;
import com.solmelor.house.widget.wheel.OnWheelChangedListener;
import com.solmelor.house.widget.wheel.WheelView;
import com.solmelor.house.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.List;
import java.util.Map;

/***
 * @描述 用户选择仓库页面
 */
@SuppressLint("HandlerLeak")
public class SettingChooseHouseWheelActivity extends BasicActivity implements OnWheelChangedListener {
    /**
     * Public key so callers can pass the house list as a Serializable extra.
     */
    public static String EXTRA_QUERY_HOUSE_LIST = "QUERY_HOUSE_LIST_KEY";
    /*** 仓库列表 **/
    private List<HouseInfo> mHouseList;
    /**
     * 库房集合NAME
     ***/
    protected String[] houseNames;

    private WheelView wheelView;

    /**
     * Captured when Finish is pressed and read again in onDataResponse, so a later wheel move does
     * not change which house is saved.
     */
    private int selectedIndex;

    private void initViews() {
        // 获取当前仓库选择列表
        mHouseList = (List<HouseInfo>) getIntent().getSerializableExtra(EXTRA_QUERY_HOUSE_LIST);
        // houseNames is filled only when the extra is present; its order matches mHouseList, so a
        // wheel index maps straight to a house.
        if (mHouseList != null) {
            houseNames = new String[mHouseList.size()];
            for (int i = 0; i < mHouseList.size(); i++) {
                houseNames[i] = mHouseList.get(i).getName();
            }
        }
        wheelView = (WheelView) findViewById(R.id.setting_choosehouse_wheel);
        wheelView.addChangingListener(this);
        wheelView.setViewAdapter(new ArrayWheelAdapter<>(context, houseNames));
        wheelView.setVisibleItems(5);
    }

    /*** 切换成功后的回调方法 **/
    @SuppressWarnings("unchecked")
    @Override
    protected void onDataResponse(int requestCode, String resultString) {
        Map userMap = JsonUtils.fromJson(resultString, Map.class);
        // The three role flags are unboxed directly, so the reply must hold all of them as JSON
        // booleans.
        boolean houseAdmin = (Boolean) userMap.get("houseAdmin");
        boolean houseNode = (Boolean) userMap.get("houseNode");
        boolean busiUser = (Boolean) userMap.get("busiUser");
        if (!houseAdmin && !houseNode && !busiUser) {
            showToast("您没有此仓库权限，请更换仓库或退出程序。");
        } else {
            // The role flags are saved together with the new house name and id; SWITCH_HOUSE_ID is
            // the key the pick-check screens read as houseId.
            PreferencesUtils.put(this, "melnoLix_House_Client_SP", "HOUSEADMIN", houseAdmin);
            PreferencesUtils.put(this, "melnoLix_House_Client_SP", "HOUSENODE", houseNode);
            PreferencesUtils.put(this, "melnoLix_House_Client_SP", "BUSIUSER", busiUser);

            PreferencesUtils.put(context, "melnoLix_House_Client_SP", "SWITCH_HOUSE_NAME", mHouseList.get(selectedIndex).getName());
            PreferenceUtils.putValue(context, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID",mHouseList.get(selectedIndex).getwId());
            // The result reuses the starting intent, so the caller gets its own extras back plus
            // chooseHouse.
            Intent intent = getIntent();
            intent.putExtra("chooseHouse", mHouseList.get(selectedIndex).getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onSpecialResponse(int requestCode, String resultString) {
    }

    /**
     * 用户选择了取消
     *
     * @param view
     */
    public void chooseHouseCancel(View view) {
        finish();
    }

    /**
     * 用户选择了完成
     *
     * @param view
     */
    public void chooseHouseFinish(View view) {
        selectedIndex = wheelView.getCurrentItem();
        // 20 is the request code; onDataResponse does not check it because this screen sends only
        // this one request.
        UserSecurityRequest usr = new UserSecurityRequest(this, 20, callback);
        String userName = (String) PreferencesUtils.get(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        usr.getAuthUser(userName,mHouseList.get(selectedIndex).getwId(),"");
    }

    /**
     * Overriding finish applies the slide-out animation on every exit path, whether cancel or
     * success.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_choosehouse_activity);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 设置窗口大小为全屏
        getWindow().setWindowAnimations(R.style.AnimBottom);// 设置窗口显示时的动画
        initViews();
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelView) {
        }
    }
}
