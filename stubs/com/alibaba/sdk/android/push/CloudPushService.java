/*
 * Stand-in for the Alibaba push service type (com.alibaba.sdk.android.push), which no registry
 * serves: the app only declares a field of this type.
 */
package com.alibaba.sdk.android.push;

public interface CloudPushService {
}
