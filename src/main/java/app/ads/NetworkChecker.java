/*
 * Reports whether the device has an active network in the CONNECTED state, asking the system
 * ConnectivityManager through the Context given at construction; it returns false when the service
 * or active network is absent.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {

        boolean connected = false;

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {

            NetworkInfo mNetwork = connectivity.getActiveNetworkInfo();


            if (mNetwork != null && (mNetwork.getState() == NetworkInfo.State.CONNECTED)) {

                connected = true;
            }
        }

        return connected;

    }

}
