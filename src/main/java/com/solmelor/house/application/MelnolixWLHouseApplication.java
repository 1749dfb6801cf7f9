/*
 * Sets up process-wide state when the app starts. onCreate publishes the instance, copies five
 * server settings from manifest meta-data into the "melnoLix_House_Client_SP" preferences unless
 * they are already stored, configures the upgrade checker from the androidpn raw properties and
 * meta-data, then initialises the map SDK. Any exception ends the rest of onCreate without being
 * reported, so each later step runs only if every earlier one succeeded.
 */
package com.solmelor.house.application;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.melnolix.android.common.application.MelnoLixAndroidApplication;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.upgrade.request.ApiSigner;
import com.melnolix.upgrade.update.UpgradeChecker;

import java.util.Properties;

public class MelnolixWLHouseApplication extends MelnoLixAndroidApplication{

    private String token;
    private CloudPushService pushService = null;

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static MelnolixWLHouseApplication instance;
    public static MelnolixWLHouseApplication getInstance(){
        return  instance;
    }

    public String getToken(){
        return token;
    }

    private String scanResult;

    public String getScanResult(){
        return scanResult;
    }

    public void setScanResult(String scanResult){
        this.scanResult = scanResult;
    }
    /**
     * Example: getProperty("appType", "") returns "" when the key is absent or the androidpn
     * resource cannot be found or read, because loadProperties then yields an empty Properties.
     */
    public String getProperty(String key ,String defaultValue)
    {
        return loadProperties() != null ? loadProperties().getProperty(key,defaultValue):defaultValue;
    }
    protected Properties loadProperties()
    {
        Properties properties = new Properties();
        try
        {
            // getIdentifier returns 0 when no raw resource named androidpn exists; openRawResource
            // then throws and the catch leaves properties empty.
            int resId = getApplicationContext().getResources().getIdentifier("androidpn", "raw", getApplicationContext().getPackageName());
            properties.load(getApplicationContext().getResources().openRawResource(resId));
        }
        catch (Exception ex)
        {
        }
        return properties;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        try
        {
            // Assigned first inside the try so that getInstance works even if a later step throws.
            this.instance = this;
            //webUrl
            String webUrlCache = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "webUrl", "");
            //lbsUrl
            String lbsUrlCache = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "lbsUrl", "");
            //webDna
            String webDnaCache = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "webDna", "");
            //lbsDna
            String lbsDnaCache = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "lbsDna", "");
            //scanServiceUrl
            String scanServiceUrlCache = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "scanServiceUrl", "");

            // metaData is null when the manifest declares none; the first access to it then throws
            // and the rest of onCreate is skipped.
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // Stored values win: the manifest value is copied only when the stored one is empty,
            // so a non-empty value saved earlier stays across launches.
            if (TextUtils.isEmpty(webUrlCache)) {
                PreferenceUtils.putValue(this, "melnoLix_House_Client_SP", "webUrl", applicationInfo.metaData.getString("webUrl"));
            }
            if (TextUtils.isEmpty(lbsUrlCache)) {
                PreferenceUtils.putValue(this, "melnoLix_House_Client_SP", "lbsUrl", applicationInfo.metaData.getString("lbsUrl"));
            }
            if (TextUtils.isEmpty(webDnaCache)) {
                PreferenceUtils.putValue(this, "melnoLix_House_Client_SP", "webDna", applicationInfo.metaData.getString("webDna"));
            }
            if (TextUtils.isEmpty(lbsDnaCache)) {
                PreferenceUtils.putValue(this, "melnoLix_House_Client_SP", "lbsDna", applicationInfo.metaData.getString("lbsDna"));
            }
            if (TextUtils.isEmpty(scanServiceUrlCache)) {
                PreferenceUtils.putValue(this, "melnoLix_House_Client_SP", "scanServiceUrl", applicationInfo.metaData.getString("scanServiceUrl"));
            }

            String upgradeOrgId = getProperty("upgradeOrgid","");
            String upgradeKey = getProperty("upgradeKey","");
            String appType = getProperty("appType","");
            // Unlike the five settings above, the upgrade URL is read from meta-data on every
            // launch and is not stored in preferences.
            String appUpgradeUrl = applicationInfo.metaData.getString("appUpgradeUrl");
            // ApiSigner takes the upgradeKey property as its secret key and upgradeOrgid as its
            // app key before the checker is created.
            ApiSigner.setSecretKey(upgradeKey);
            ApiSigner.setAppKey(upgradeOrgId);
            upgradeManager = UpgradeChecker.getInstance(appType,appUpgradeUrl);


            SDKInitializer.initialize(this);
            //设置百度地图SDK使用的坐标类型为BD09LL
            SDKInitializer.setCoordType(CoordType.BD09LL);

        }
        catch (Exception ex)
        {

        }
    }

}
