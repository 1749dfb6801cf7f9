/*
 * Sends a user's track log text to the web server in one POST: the constructor takes the base URL
 * from the stored webUrl preference, and uploadLog sets the page path, fills the request
 * parameters and posts.
 */
package com.solmelor.house.applogs;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.PreferenceUtils;

public class AppTrackLogUploader extends ApiRequest{
    public AppTrackLogUploader(Context context, int requestCode, ApiRequest.ResultListener resultListener) {
        // The base URL is "" if MelnolixWLHouseApplication has not stored webUrl yet.
        super(context, requestCode, resultListener, (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "webUrl", ""), "true");
    }
    public static String pagePath ="pages/WlRemoteV2/remote.56linked";
    public void uploadLog(String userId , String serialNo , final String appVersion , String deviceOSVer , String trackLogStr , String createTimeLong )
    {
        setPath(pagePath);
        try
        {
            this.params.put("userId",userId);
            this.params.put("appType","HOUSE");
            this.params.put("appVersion",appVersion);
            this.params.put("serialNo",serialNo);
            this.params.put("platformType","ANDROID");
            this.params.put("deviceOSVer",deviceOSVer);
            this.params.put("method","upAppTracklog");
            this.params.put("createTime",createTimeLong);
            this.params.put("userId",userId);
            this.params.put("content",trackLogStr);
        }
        catch (Exception ex)
        {
        }
        // Posting still happens if filling the parameters threw, with whatever parameters were set
        // by then.
        post("");
    }
}
