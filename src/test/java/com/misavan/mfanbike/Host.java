package com.misavan.mfanbike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.mfanbike.customwebview.x5webview.X5WebView;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.amap.api.location.AMapLocationClientOption;
import com.misavan.mfanbike.service.LinphoneService;
import com.misavan.mfanbike.utils.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * The Android system around the app under Robolectric: it starts the activities and services that the app starts
 * (as Android would), binds LinphoneService, hands results back to the activity that asked, and lists what came
 * back to the user and the page.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowApplication shadowApp = shadowOf(app);
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public final List<Intent> started = new ArrayList<>();
    private final Set<Object> seen = new HashSet<>();
    private int scripts, broadcasts, toasts, dialogs;
    private String sipAccounts, mapKey = "";
    public MainActivity main;

    public Host() {
        // the device's audio: every sound the app opens plays, as a long clip (a short looping one never lets the clock rest)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        // the device's network reaches this machine only: other hosts go to a closed loopback port
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            for (String scheme : new String[]{"http.", "https."}) {
                System.setProperty(scheme + "proxyHost", "localhost");
                System.setProperty(scheme + "proxyPort", String.valueOf(closed.getLocalPort()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's backend is this machine's server at port: the app's HTTP client is pointed there. */
    public static void backend(int port) {
        ReflectionHelpers.setField(OkHttpUtils.getInstance(), "client", new OkHttpClient.Builder().addInterceptor(c -> c.proceed(c.request().newBuilder()
                .url(c.request().url().newBuilder().scheme("http").host(InetAddress.getLoopbackAddress().getHostAddress()).port(port).build()).build())).build());
    }

    /** Binds LinphoneService and starts MainActivity from the launcher. */
    public MainActivity start() {
        // Android 13 and later split READ_EXTERNAL_STORAGE into these for an app that targets an earlier version
        if (app.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shadowApp.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        }
        Intent sip = new Intent(app, LinphoneService.class);
        Service linphone = service(sip.getComponent()).get();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(sip, sip.getComponent(), linphone.onBind(sip));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(controller);
        main = controller.get();
        pump();
        // MainActivity reads the watermark from a thread of its own one second after it starts: let it, bounded
        for (int i = 0; i < 200 && PageShadow.scripts.stream().noneMatch(js -> js.contains("'watermark'")); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            pump();
        }
        return main;
    }

    private ServiceController<? extends Service> service(ComponentName name) {
        return services.computeIfAbsent(name, n -> {
            try {
                return Robolectric.buildService(Class.forName(n.getClassName()).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Runs the main looper and whatever the app started, until nothing more is pending. */
    public void pump() {
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                more = true;
                started.add(intent);
                ComponentName name = intent.getComponent();
                if (declared(name)) {
                    service(name).withIntent(intent).startCommand(0, started.size());
                }
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                more = true;
                ServiceController<? extends Service> controller = services.remove(intent.getComponent());
                if (controller != null) controller.destroy();
            }
            for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
                if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                    services.remove(e.getKey()).destroy();
                }
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                more = true;
                started.add(intent);
                launch(intent);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity activity = controller.get();
                if (activity.isFinishing()) {
                    more = true;
                    activities.remove(controller);
                    controller.pause().stop().destroy();
                    if (activity != main && main != null) {
                        try {
                            shadowOf(main).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // started without startActivityForResult: nobody waits for its result
                        }
                    }
                }
            }
        }
    }

    private void launch(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(app.getPackageName())) return;
        try {
            Class<? extends Activity> cls = Class.forName(name.getClassName()).asSubclass(Activity.class);
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, 0);
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            for (ActivityController<? extends Activity> controller : activities) {
                if (clearTask) {
                    controller.get().finish();
                } else if (controller.get().getClass() == cls && !controller.get().isFinishing() && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                    controller.newIntent(intent);
                    return;
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            if (controller.get() instanceof MainActivity) main = (MainActivity) controller.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean declared(ComponentName name) {
        try {
            return name != null && app.getPackageManager().getServiceInfo(name, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The page's bridge, as the page sees it in the web view. */
    public X5WebViewJSInterface bridge() {
        return (X5WebViewJSInterface) shadowOf((WebView) X5WebViewJSInterface.getX5WebView().getView())
                .getJavascriptInterface(X5WebView.JS_BRIDGE_NAME);
    }

    /** Hands a command to the bridge as the page does, then runs what it started. */
    public void send(String command) {
        bridge().jsCallNative(command);
        pump();
    }

    /** Lets the clock run on, as the device would, then pumps. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /** The user holds a finger on the page's image at url; true if the long press was taken. */
    public boolean holdImage(String url) {
        View page = X5WebViewJSInterface.getX5WebView().getView();
        shadowOf((WebView) page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // the system view's own long-press path (WebView's performLongClick override goes to its absent engine)
        boolean taken = ReflectionHelpers.callInstanceMethod(View.class, page, "performLongClickInternal",
                ClassParameter.from(float.class, Float.NaN), ClassParameter.from(float.class, Float.NaN));
        pump();
        return taken;
    }

    /** Presses what is labelled text in the front dialog, else in the front screen, as a finger would; false if nothing is. */
    public boolean tap(String text) {
        List<View> fronts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) fronts.add(0, d.getWindow().getDecorView());
        for (int i = activities.size() - 1; i >= 0; i--) fronts.add(activities.get(i).get().getWindow().getDecorView());
        for (View front : fronts) {
            Runnable press = labels(front, new LinkedHashMap<>()).get(text);
            if (press != null) {
                press.run();
                pump();
                return true;
            }
        }
        return false;
    }

    /** The visible labels under v (texts, list items), each with what pressing it does. */
    private static Map<String, Runnable> labels(View v, Map<String, Runnable> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            View p = v;
            while (!p.hasOnClickListeners() && p.getParent() instanceof View) p = (View) p.getParent();
            out.putIfAbsent(((TextView) v).getText().toString(), (p.hasOnClickListeners() ? p : v)::performClick);
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                int at = i;
                out.putIfAbsent(String.valueOf(list.getItemAtPosition(i)), () -> list.performItemClick(null, at, at));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) labels(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** What came back since the last call: scripts, started activities and services, broadcasts, toasts, dialogs, notifications. */
    public List<String> report() {
        List<String> out = new ArrayList<>();
        for (; scripts < PageShadow.scripts.size(); scripts++) out.add("script: " + PageShadow.scripts.get(scripts));
        for (Intent intent : started) out.add("started: " + describe(intent));
        started.clear();
        List<Intent> sent = shadowApp.getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) out.add("broadcast: " + describe(sent.get(broadcasts)));
        List<Toast> shown = shadowApp.getShownToasts();
        for (; toasts < shown.size(); toasts++) out.add("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            out.add("dialog: " + String.join(" | ", labels(shownDialogs.get(dialogs).getWindow().getDecorView(), new LinkedHashMap<>()).keySet()));
        }
        // what the SIP server and the location SDK know of the device
        if (main != null && main.linphoneService != null) {
            String sip = Arrays.toString(Arrays.stream(main.linphoneService.getCore().getAccountList()).map(a -> a.getParams().getIdentityAddress().asString()).toArray());
            if (!sip.equals(sipAccounts)) out.add("sip accounts: " + (sipAccounts = sip));
        }
        if (!Objects.equals(mapKey, AMapLocationClientOption.getAPIKEY())) out.add("map key: " + (mapKey = AMapLocationClientOption.getAPIKEY()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (seen.add(n)) {
                out.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return out;
    }

    private static String describe(Intent intent) {
        String s = intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction());
        if (intent.getData() != null) s += " " + intent.getData();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                s += " " + key + "=" + (value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        return s;
    }
}
