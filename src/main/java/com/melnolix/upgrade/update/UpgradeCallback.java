/*
 * Receives the name of a newer version found by an upgrade check.
 */
package com.melnolix.upgrade.update;

public interface UpgradeCallback {
    public void onNewVersion(String version_name);
}
