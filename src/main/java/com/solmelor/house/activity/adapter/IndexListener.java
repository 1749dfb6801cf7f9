/*
 * Callback reporting which index the user selected.
 */
package com.solmelor.house.activity.adapter;

public interface IndexListener {
    public void onIndexSelected(int index);
}
