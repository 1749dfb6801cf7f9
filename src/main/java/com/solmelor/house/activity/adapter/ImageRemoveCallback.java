/*
 * Lets the owner of an image grid remove the entry at a tapped position.
 */
package com.solmelor.house.activity.adapter;

public interface ImageRemoveCallback {
	
	public void onRemove(int position);
	
}
