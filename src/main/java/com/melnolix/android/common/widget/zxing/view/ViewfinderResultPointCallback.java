/*
 * Passes each candidate point that the ZXing decoder reports while decoding straight to a
 * ViewfinderView, which collects it and draws it on its next frame.
 */
package com.melnolix.android.common.widget.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * @Description: 可能会引起扫描的结果，在屏幕上画看景图
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;
	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}
	/**
	 * 解码过程中发现可能的结果点时调用，交给取景框绘制。
	 *
	 * @param point 写入图像的一般位置
	 */
	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
	
}
