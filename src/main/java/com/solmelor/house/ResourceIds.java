/*
 * Holds an attribute id array and the positions of its three entries. Each index constant selects
 * one element, so SwipeMenuLayout_leftSwipe at 2 picks the third.
 */
package com.solmelor.house;

/**
 * Styleable attribute ids and indices of SwipeMenuLayout.
 */
public final class ResourceIds {

	public static final class Styleable {

		public static final int SwipeMenuLayout_swipeEnable = 0;

		public static final int SwipeMenuLayout_ios = 1;

		public static final int SwipeMenuLayout_leftSwipe = 2;

		public static final int[] SwipeMenuLayout = { 0x7f010000, 0x7f010001,
				0x7f010002 };
	}
}
