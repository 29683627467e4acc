/*
 * Listens for connectivity broadcasts and, whenever an active network exists, starts a service in
 * this app's own package. The fail-over intent carries the network's type name and a text reason
 * for its state. When getActiveNetworkInfo returns null, no intent is sent.
 */
package com.drarera.net.mxl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                startService(context, "com.drarera.net.mxl.action.FAIL_OVER", networkInfo);
            }
        }
    }

    private void startService(Context context, String action, NetworkInfo networkInfo) {
        Intent intent = new Intent(action);
        // Limits the intent so it resolves only to a service in this app's package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type_name", networkInfo.getTypeName());
        NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();

        // Only five states map to a reason; any other state, such as AUTHENTICATING, still sends
        // the intent but with no reason extra.
        if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
            intent.putExtra("reason", "connected");
        } else if (detailedState == NetworkInfo.DetailedState.CONNECTING) {
            intent.putExtra("reason", "connecting");
        } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
            intent.putExtra("reason", "disconnected");
        } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTING) {
            intent.putExtra("reason", "disconnecting");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                detailedState == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
            intent.putExtra("reason", "verifyingPoorLink");
        }

        context.startService(intent);
    }
}
