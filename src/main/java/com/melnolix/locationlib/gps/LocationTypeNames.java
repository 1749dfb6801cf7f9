/*
 * Maps Baidu location type codes to readable labels for stored records. The static block fills the
 * table once, when the class loads. getTypeName maps a negative code to "NoPosition" and any code
 * not in the table to "UNKNOWN".
 */
package com.melnolix.locationlib.gps;

import android.util.SparseArray;

import com.baidu.location.BDLocation;

/**
 * <p><strong>LocationTypeNames 作用说明</strong><br/>
 * LocationTypeNames,LocationType的message数据类
 */
/**
 * @see BDLocation#TypeCacheLocation
 * @see BDLocation#TypeCriteriaException
 * @see BDLocation#TypeGpsLocation
 * @see BDLocation#TypeNetWorkException
 * @see BDLocation#TypeOffLineLocation
 * @see BDLocation#TypeOffLineLocationFail
 * @see BDLocation#TypeOffLineLocationNetworkFail
 */
public class LocationTypeNames {

    /**
     * Keyed by the int type code; putting the same key twice keeps the later label.
     */
    private static SparseArray<String> typeNames = new SparseArray<String>();

    static {
        typeNames.put(BDLocation.TypeNone, "TypeNone");

        /**
         * 表示GPS
         */
        typeNames.put(BDLocation.TypeGpsLocation, "GPS");

        /**
         * 表示网络
         */
        typeNames.put(BDLocation.TypeNetWorkLocation, "NET_WORK");

        /**
         * 表示网络location  criteria 参数错误
         */
        typeNames.put(BDLocation.TypeCriteriaException, "TypeCriteriaException");

        /**
         *  表示网络定位出错
         */
        typeNames.put(BDLocation.TypeNetWorkException, "TypeNetWorkException");

        /**
         * 表示网络定位 cache 结果
         */
        typeNames.put(BDLocation.TypeCacheLocation, "TypeCacheLocation");

        /**
         * 表示 离线定位结果，通过requestOfflineLocaiton调用时对应的返回结果
         */
        typeNames.put(BDLocation.TypeOffLineLocation, "TypeOffLineLocation");

        /**
         * 表示 运营商基站 服务端 定位参数错误
         */
        typeNames.put(BDLocation.TypeOffLineLocationFail, "TypeOffLineLocationFail");

        /**
         * 表示 运营商基站 网络错误，没有取到参数
         */
        typeNames.put(BDLocation.TypeOffLineLocationNetworkFail, "TypeOffLineLocationNetworkFail");

        /**
         * 表服务端网络定位失败
         */
        typeNames.put(BDLocation.TypeServerError, "TypeServerError");
    }

    /**
     * Never returns null. For example, -1, which BaiduLocationManager uses for a null location,
     * gives "NoPosition", and TypeGpsLocation gives "GPS".
     */
    public static String getTypeName(int type) {
        String name = null;

        if (type < 0) {
            name = "NoPosition";
        } else {
            name = typeNames.get(type);

            if (name == null) {
                name = "UNKNOWN";
            }
        }

        return name;
    }
}
