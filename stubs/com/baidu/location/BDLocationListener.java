/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the listener
 * that LocationClient hands each fix to. Only the members the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
