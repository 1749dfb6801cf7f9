/*
 * Holds the content URI for the location table under the provider authority.
 */
package com.melnolix.locationlib.database.contract;

import android.net.Uri;

public class LocationInfoContract {

	public static final Uri locationInfoUri = Uri.parse("content://"+ProviderContract.authority+"/" + "lbs_location_info");

}
