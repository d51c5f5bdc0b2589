// Stand-in for the Getui push SDK's PushService (not served by Maven): the service an app
// extends to host the push connection. There is no push server here, so it holds no connection;
// it is only a plain started service that the system can run.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
