/*
 * Callback that receives the wheel and its previous and new item index.
 */
package com.solmelor.house.widget.wheel;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {
	void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
