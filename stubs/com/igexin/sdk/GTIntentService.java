// Stand-in for the Getui push SDK's GTIntentService (not served by Maven): the service an app
// extends to receive the push callbacks. Whoever delivers (PushManager, a test, the launcher)
// starts the app's subclass with an Intent from deliveryIntent(); like an IntentService, each
// start is handled once and the service then stops itself. The callbacks run on the main thread,
// since the app's callbacks touch its web view.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;

public abstract class GTIntentService extends Service {
    /** Callback names for deliveryIntent, each with the type of the data it carries. */
    public static final String SERVICE_PID = "servicePid";                    // Integer
    public static final String MESSAGE_DATA = "messageData";                  // GTTransmitMessage
    public static final String CLIENT_ID = "clientId";                        // String
    public static final String ONLINE_STATE = "onlineState";                  // Boolean
    public static final String COMMAND_RESULT = "commandResult";              // GTCmdMessage
    public static final String NOTIFICATION_ARRIVED = "notificationArrived";  // GTNotificationMessage
    public static final String NOTIFICATION_CLICKED = "notificationClicked";  // GTNotificationMessage

    private static final String EXTRA_CALLBACK = "com.igexin.sdk.callback";
    private static final String EXTRA_DATA = "com.igexin.sdk.data";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    /** The Intent that, given to startService, makes the service run one callback with data. */
    public static Intent deliveryIntent(Context context, Class<? extends GTIntentService> service,
                                        String callback, Serializable data) {
        return new Intent(context, service).putExtra(EXTRA_CALLBACK, callback).putExtra(EXTRA_DATA, data);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String callback = intent == null ? null : intent.getStringExtra(EXTRA_CALLBACK);
        if (callback != null) {
            Serializable data = intent.getSerializableExtra(EXTRA_DATA);
            switch (callback) {
                case SERVICE_PID:
                    onReceiveServicePid(this, (Integer) data);
                    break;
                case MESSAGE_DATA:
                    onReceiveMessageData(this, (GTTransmitMessage) data);
                    break;
                case CLIENT_ID:
                    onReceiveClientId(this, (String) data);
                    break;
                case ONLINE_STATE:
                    onReceiveOnlineState(this, (Boolean) data);
                    break;
                case COMMAND_RESULT:
                    onReceiveCommandResult(this, (GTCmdMessage) data);
                    break;
                case NOTIFICATION_ARRIVED:
                    onNotificationMessageArrived(this, (GTNotificationMessage) data);
                    break;
                case NOTIFICATION_CLICKED:
                    onNotificationMessageClicked(this, (GTNotificationMessage) data);
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
