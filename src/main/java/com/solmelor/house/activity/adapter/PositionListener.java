/*
 * Callback reporting which position the user selected.
 */
package com.solmelor.house.activity.adapter;

public interface PositionListener {
    public void onPositionSelected(int position);
}
