// Stand-in for the Getui push SDK's PushManager (not served by Maven): initialize gives the
// device a client id (UUID-derived, kept in SharedPreferences so it stays the same) and reports it
// to the app's GTIntentService (found among the services of the app's manifest); getClientid
// returns it once initialized. Feedback receipts go nowhere: there is no push server.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).commit();
        }
        clientId = cid;
        Class<? extends GTIntentService> service = intentService(context);
        if (service != null) {
            context.startService(GTIntentService.deliveryIntent(context, service, GTIntentService.CLIENT_ID, cid));
        }
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Accepted once initialized and with both ids. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (clientId == null || taskid == null || messageid == null) {
            return false;
        }
        return true;
    }

    /** Opens the system's notification settings of the app. */
    public void openNotification(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends GTIntentService> intentService(Context context) {
        ServiceInfo[] services;
        try {
            services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (services != null) {
            for (ServiceInfo info : services) {
                try {
                    Class<?> cls = Class.forName(info.name, false, context.getClassLoader());
                    if (GTIntentService.class.isAssignableFrom(cls)) {
                        return (Class<? extends GTIntentService>) cls;
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "service class not found: " + info.name);
                }
            }
        }
        Log.e(TAG, "no GTIntentService in the manifest");
        return null;
    }
}
