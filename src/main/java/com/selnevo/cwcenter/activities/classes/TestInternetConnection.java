/*
 * Reports whether the device has a usable network link. On Android 6 and later it checks the
 * capabilities of the active network; before that it uses the older NetworkInfo API.
 */
package com.selnevo.cwcenter.activities.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class TestInternetConnection {
	public TestInternetConnection() {

	}

	public boolean isConnected(Context context) {
	    ConnectivityManager connectivityManager;
	    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
	        // Null capabilities fall through to the final false.
	        if (capabilities != null) {
	            // Only Wi-Fi, cellular and Ethernet count as connected; any other transport
	            // returns false.
	            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
	                return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                } else return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

            }
	    } else {
            // Check the active network using ConnectivityManager
            try {
                // Get network connection status
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // If connected to network, proceed.
                return networkInfo != null && networkInfo.isConnectedOrConnecting();
            } catch (NullPointerException e) {
                // A null pointer here is logged and treated as no connection.
                Log.d("", e.getMessage());
                return false;
            }
        }
        return false;
        }

}
