// Stand-in for Couchbase Lite 1.x's Android network reachability manager: reports connectivity
// from ConnectivityManager's active network and relays CONNECTIVITY_ACTION broadcasts to the
// java-core's replicators while they listen.
package com.couchbase.lite.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.couchbase.lite.NetworkReachabilityManager;

@SuppressWarnings("deprecation")
public class AndroidNetworkReachabilityManager extends NetworkReachabilityManager {

    private final Context context;
    private Context receiverContext;
    private BroadcastReceiver receiver;

    public AndroidNetworkReachabilityManager(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void startListening() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context broadcastContext, Intent intent) {
                if (isOnline()) {
                    notifyListenersNetworkReachable();
                } else {
                    notifyListenersNetworkUneachable();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Context applicationContext = context.getApplicationContext();
        receiverContext = applicationContext != null ? applicationContext : context;
        // From API level 33 the receiver is registered as not exported. Couchbase Lite 1.x's own
        // manager makes the two-argument registerReceiver call on every API level.
        if (Build.VERSION.SDK_INT >= 33) {
            receiverContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    public synchronized void stopListening() {
        if (receiver == null) {
            return;
        }
        try {
            receiverContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered.
        }
        receiver = null;
        receiverContext = null;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
