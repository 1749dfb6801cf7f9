/*
 * Collects the fixed names the house client shares between its parts. Most are string keys for
 * user details, login state, messaging-account values, push actions, organisation switching,
 * server address settings and upgrade parameters, with role codes and bottom-bar positions beside
 * them. It holds no state or logic. The values are compile-time constants, so Java copies them
 * into calling code at build time, and a change here needs those callers rebuilt.
 */
package com.solmelor.house.constant;

public class MelnolixHouseConstant {
    // 用户部分
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_CAR_NUMBER = "USER_CAR_NUMBER";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_MOBILE = "USER_MOBILE";
    public static final String USER_ADDRESS = "USER_ADDRESS";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String USER_LOCATION_DATA = "USER_LOCATION_DATA";

    /**
     * The constant's name and its value are spelled differently; code matching on the stored text
     * must use isLogin.
     */
    public static final String IS_LOGIGN = "isLogin";//登录标识
    public static final String XMPP_USERNAME = "XMPP_USERNAME";
    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
    public static final String XMPP_LOGINNAME = "XMPP_LOGINNAME";
    // ------------PUSH---------------
    public static final String CLICK_MESSAGE_KEY = "CLICK_MESSAGE_KEY";
    public static final String DELETE_MESSAGE_KEY = "DELETE_MESSAGE_KEY";
    //-----MAIN_BAR---------
    public static final String IS_NEW_MESSAGE = "IS_NEW_MESSAGE";
    public static final String IS_LOGIN_TXT = "IS_LOGIN_TXT";
    public static final String IS_LOGIN_SUCCESS = "IS_LOGIN_SUCCESS";
    /**
     * Zero-based positions 0 to 2 of the main bottom bar, numbered in the order of their names
     * FIRST, SECOND, THIRD.
     */
    public static final int MAIN_BOTTOM_BAR_FIRST = 0;
    public static final int MAIN_BOTTOM_BAR_SECOND = 1;
    public static final int MAIN_BOTTOM_BAR_THIRD = 2;

    // ----------------PUSH Service-------------------
    public static final String CHECK_SERVICE_TASK_TIME = "CheckServiceTaskTime";

    // CORE_SERVICE_NAME
    public static final String CORE_SERVICE_NAME = "com.melnolix.locationlib.sevice.MelnolixCoreService";

    // ============SWITCH DATA--BEGIN============
    // 切换机构
    public static final String SWITCH_COMPANY_ID = "SWITCH_COMPANY_ID";
    /**
     * Together with SWITCH_COMPANY_ID above, these four keys pair an id with a display name for
     * the selected company and house.
     */
    public static final String SWITCH_COMPANY_NAME = "SWITCH_COMPANY_NAME";
    public static final String SWITCH_HOUSE_ID = "SWITCH_HOUSE_ID";
    public static final String SWITCH_HOUSE_NAME = "SWITCH_HOUSE_NAME";
    // ============SWITCH DATA--END============

    public static final String SCAN_SERVICE_URL = "scanServiceUrl";//扫描服务的接口地址
    /**
     * These URL, DNA and web constants name settings, not addresses: each value is the lookup key
     * itself.
     */
    public static final String LBS_URL = "lbsUrl";//LBS服务的接口地址
    public static final String HTML_URL = "khstestUrl";//HTML显示的服务地址
    public static final String LBS_DNA = "lbsDna";//lbs定位时需要使用dna
    public static final String WEB_DNA = "webDna";//访问web接口时使用的dna
    public static final String WEB_URL = "webUrl";//访问web的地址
    public static final String DEFAULT_WEB_URL = "defaultwebUrl";//app内置的web地址

    public final static String PUSH_DEVICE_ID = "pushDeviceId";

    public static final String SHARED_PREFERENCE_NAME = "melnoLix_House_Client_SP";// 标记SP文件名
    /**
     * Unlike its neighbours this value is the single digit string "1", not a key name; compare it
     * with equals.
     */
    public static final String IS_FIRST_LOGIN = "1";

    public static final String APP_TYPE_NAME = "HOUSE";
    public static final String COMPANYLIST = "companyList";
    public static final String CURRENT_PASSWORD = "currentPassword";
    // 房建独有权限
    public static final String AUTH_HOUSE_ADMIN = "HOUSEADMIN";
    public static final String AUTH_HOUSE_BUSIUSER = "BUSIUSER";
    public static final String AUTH_HOUSE_NODE = "HOUSENODE";
    // 升级
    public static final String UPGRADE_APP_TYPE = "appType";
    public static final String UPGRADE_KEY = "upgradeKey";
    public static final String UPGRADE_ORGID = "upgradeOrgid";
    public static final String UP_MSG = "UP";
    public static final String DOWN_MSG = "DOWN";
    public static final String BEFORE_ACTIVITY = "beforeActivity";

}
