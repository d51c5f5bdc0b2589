/*
 * Robolectric tests of the patrol side of the app: the page's bridge commands, one-shot and
 * continuous location answers, and the heart-beat service with its alarm chain and alive-mark
 * file. They also cover the map key and the floating stay timer. A loopback HTTP server answers
 * the app's backend calls and queues each request, while the location and web-view shadows feed
 * fixes in and collect the scripts sent to the page. start() brings the app up and waits until the
 * frequency answer has armed the alarm, so most tests call it first.
 */
package com.misavan.mfanbike;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.misavan.mfanbike.service.HeartBeatService;
import com.misavan.mfanbike.service.LocationRecorderService;
import com.misavan.mfanbike.service.TimerService;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


@RunWith(RobolectricTestRunner.class)
public class PatrolTest {
    private final Host host = new Host();
    /**
     * Each entry is {path, Authorization header, body} in arrival order; take() consumes them.
     */
    private final LinkedBlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    /**
     * Body of the frequency answer. With data 15, the test below expects the alarm 15000 ms ahead.
     * Tests replace it before start().
     */
    private String frequency = "{\"code\":200,\"data\":15}";
    private ShadowAlarmManager alarms;
    private File mark, token;
    /**
     * Size of the page's script list after start(), so scripts() holds only what a test caused.
     */
    private int from;

    @Before
    public void setUp() throws Exception {
        // The shadows keep this state in static fields, so it is emptied before each test.
        PageShadow.scripts.clear();
        PageShadow.localStorage.clear();
        LocationShadow.started.clear();
        AppConstant.ADMIN_TOKEN = "tok";
        AppConstant.LOCATION_INTERVAL = 10000;
        // Port 0 lets the system pick a free loopback port, which is read back below for
        // Host.backend.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(new String[]{path, ex.getRequestHeaders().getFirst("Authorization"), new String(ex.getRequestBody().readAllBytes(), UTF_8)});
            // Paths ending in frequency get the current frequency field, and paths ending in
            // amapKey get key-2. Every other path gets an empty JSON object. All answers use
            // status 200.
            byte[] out = (path.endsWith("frequency") ? frequency : path.endsWith("amapKey") ? "{\"code\":200,\"data\":\"key-2\"}" : "{}").getBytes(UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // The app is pointed at this port; the tests then find the app's requests in the queue.
        Host.backend(server.getAddress().getPort());
        // With auto-schedule, an alarm set through AlarmManager fires once the main looper clock
        // reaches its trigger time. That lets the heart-beat alarm run as the tests advance time.
        ShadowAlarmManager.setAutoSchedule(true);
        alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        mark = new File(host.app.getFilesDir(), "app_alive_mark.txt");
        token = new File(host.app.getFilesDir(), "app_alive_markToken.txt");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, about five seconds of real time, because
        // answers come from the server thread. The final assertion fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private String[] take(String pathEnd) throws InterruptedException {
        String[] r;
        // Each poll waits up to five seconds. Requests whose path does not end with pathEnd are
        // dropped for good. A timeout yields null, which fails with pathEnd as the message.
        do r = requests.poll(5, TimeUnit.SECONDS); while (r != null && !r[0].endsWith(pathEnd));
        assertNotNull(pathEnd, r);
        return r;
    }

    /** App start with location and camera granted; HeartBeatService has its frequency answer (the alarm is armed). */
    private void start() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        host.start();
        // The alarm shows up once the frequency answer has come back from the server thread, so
        // this waits in real time.
        await(() -> alarms.peekNextScheduledAlarm() != null);
        // The returned lines are dropped here; later checks expect report() to hold only what
        // happened after start-up.
        host.report();
        from = PageShadow.scripts.size();
    }

    private void bridge(String command) {
        host.send(command);
    }

    private List<String> report(String part) {
        List<String> out = new ArrayList<>(host.report());
        out.removeIf(line -> !line.contains(part));
        return out;
    }

    private static int secs(TextView t) {
        String[] mmss = t.getText().toString().split(":");
        // Turns the timer's mm:ss text into seconds, e.g. 01:05 gives 60 + 5 = 65. Text without a
        // colon throws.
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private Service service(Class<?> cls) {
        // Null when the host has no entry for the component, which the tests read as the service
        // not running.
        return host.services.containsKey(new ComponentName(host.app, cls)) ? host.services.get(new ComponentName(host.app, cls)).get() : null;
    }

    private SharedPreferences data() {
        return host.app.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private List<String> scripts() {
        // A view over the shared list from the start() mark onward, built anew on each call.
        return PageShadow.scripts.subList(from, PageShadow.scripts.size());
    }

    private String lastScript() {
        return PageShadow.scripts.get(PageShadow.scripts.size() - 1);
    }

    /**
     * A location carrying an error code and no coordinates. The app is expected to answer it as
     * 0.0, 0.0 and an empty address.
     */
    private static AMapLocation failed() {
        AMapLocation l = new AMapLocation("");
        l.setErrorCode(12);
        return l;
    }

    @Test
    public void locaResultAnswersOneFixOrTheFailure() throws Exception {
        start();
        bridge("locaResult");
        LocationShadow.fix(LocationShadow.location(120.5, 30.25, "A路1号"));
        // Only the first fix after locaResult is answered; the second, at 121/31, must not reach
        // the page.
        LocationShadow.fix(LocationShadow.location(121, 31, "B"));
        host.pump();
        assertEquals(List.of("javascript:nativeLocationInfoCallJs('120.5','30.25','A路1号')"), scripts());
        bridge("locaResult");
        LocationShadow.fix(failed());
        host.pump();
        // The failure fix becomes zero coordinates with an empty address. lastScript reads the
        // whole list, not just scripts().
        assertEquals("javascript:nativeLocationInfoCallJs('0.0','0.0','')", lastScript());
    }

    @Test
    public void continuousLocationRunsUntilStoppedAndRegisterAnswersOnce() throws Exception {
        start();
        bridge("localContinueStart");
        LocationShadow.fix(LocationShadow.location(120.5, 30.25, "A"));
        LocationShadow.fix(LocationShadow.location(120.75, 30.5, "B"));
        bridge("localContinueStop");
        LocationShadow.fix(LocationShadow.location(121, 31, "C"));
        // Stop ends the continuous answers, so fix C yields nothing. Register answers D once and
        // ignores E. Coordinates appear as Java prints doubles, so 122 becomes 122.0.
        bridge("registerlocalContinue");
        LocationShadow.fix(LocationShadow.location(122, 32, "D"));
        LocationShadow.fix(LocationShadow.location(123, 33, "E"));
        host.pump();
        assertEquals(List.of("javascript:nativeLocationInfoContinueCallJs('120.5','30.25')",
                "javascript:nativeLocationInfoContinueCallJs('120.75','30.5')",
                "javascript:nativeregisterlocalContinueCallJs('122.0','32.0')"), scripts());
    }

    @Test
    public void patrolCommandsStartAndStopTrackingWithTheAlarmChain() throws Exception {
        start();
        String page = ".location.LocationBackGroundActivity";
        // The frequency answer of 15 shows as a trigger 15000 ms past now, within 500 ms.
        assertEquals(15000, alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime(), 500);
        bridge("goOnline");
        bridge("mobileMap-offline");
        // goOnline opens the background page without a command, and the offline notice opens it
        // with offlineRemind. Neither turns tracking on.
        assertEquals(List.of("started: " + page, "started: " + page + " command=offlineRemind"), report(page));
        assertFalse(data().getBoolean("U_TRACK", false));
        bridge("startPatrolFace");
        bridge("startPatrol");
        List<String> report = host.report();
        // The whole report is the failure message, so a missing face command shows every line.
        assertTrue(report.toString(), report.contains("started: " + page + " command=startFace"));
        assertTrue(report.contains("started: .service.HeartBeatService"));
        assertTrue(data().getBoolean("U_TRACK", false));
        assertFalse(data().getString("PATROL_START_TIME", "").isEmpty());
        HeartBeatService hb = (HeartBeatService) service(HeartBeatService.class);
        Object client = ReflectionHelpers.getField(hb, "mLocationClient");
        assertTrue(LocationShadow.started.contains(client));
        // After one 15 s interval, the alarm has restarted the heart-beat service and armed the
        // next alarm 15 s ahead.
        host.waitFor(15000);
        assertTrue(host.report().contains("started: .service.HeartBeatService"));
        assertEquals(15000, alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime(), 500);
        bridge("initSdks");
        bridge("onClickLoginout");
        // With a default of true, the key must be present and false, not just removed.
        assertFalse(data().getBoolean("U_TRACK", true));
        assertFalse(data().contains("PATROL_START_TIME"));
        assertNull(service(HeartBeatService.class));
        assertFalse(LocationShadow.started.contains(client));
        assertNull(alarms.peekNextScheduledAlarm());
        // Logout leaves NORMAL_EXIT in the alive mark. The app-start test shows this value is
        // deleted at the next start without a report.
        assertEquals("NORMAL_EXIT", FileUtils.readFile(mark.getPath()));
    }

    @Test
    public void heartBeatMarksAliveAndReportsEachFixWithTheToken() throws Exception {
        List<String> commands = new ArrayList<>();
        // Collects the command extra of each online broadcast, so the order of success and failure
        // can be checked.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                commands.add(i.getStringExtra("command"));
            }
        }, new IntentFilter("com.misavan.mfanbike.location.online"));
        // Frequency of 60, so the mark refresh seen at 30 s below comes before the alarm would be
        // due at 60 s.
        frequency = "{\"code\":200,\"data\":60}";
        start();
        // Shows the frequency request was made and removes it from the queue.
        take("patrol/frequency");
        bridge("startPatrol");
        // startPatrol writes the admin token set in setUp into the token file.
        assertEquals("tok", FileUtils.readFile(token.getPath()));
        FileUtils.write2File(mark.getPath(), "0");
        // 29 s leave the mark untouched, and one more second rewrites it as a positive number, so
        // the mark is refreshed at 30 s.
        host.waitFor(29000);
        assertEquals("0", FileUtils.readFile(mark.getPath()));
        host.waitFor(1000);
        assertTrue(Long.parseLong(FileUtils.readFile(mark.getPath())) > 0);
        LocationShadow.fix(LocationShadow.location(120.5, 30.25, "A"));
        LocationShadow.fix(failed());
        host.pump();
        String[] report = take("patrol/report");
        assertEquals("tok", report[1]);
        // Coordinates are sent as JSON strings, and startTime must equal the PATROL_START_TIME
        // that startPatrol saved.
        assertTrue(report[2], report[2].contains("\"latitude\":\"30.25\"") && report[2].contains("\"longitude\":\"120.5\"")
                && report[2].contains("\"startTime\":\"" + data().getString("PATROL_START_TIME", "") + "\""));
        // Each fix also broadcasts its outcome in order: the good fix locationSuccess, the error
        // fix locationFailed.
        assertEquals(List.of("locationSuccess", "locationFailed"), commands);
    }

    @Test
    public void badFrequencyAnswerFallsBackToTenSeconds() throws Exception {
        frequency = "not json";
        // Starting from 1 shows that the bad answer writes 10000 rather than keeping the old
        // value.
        AppConstant.LOCATION_INTERVAL = 1;
        start();
        assertEquals(10000, AppConstant.LOCATION_INTERVAL);
        assertEquals(10000, alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime(), 500);
    }

    @Test
    public void unreachableBackendLeavesTheIntervalAndTheServiceBeatingUntilTrackingGetsItsFrequency() throws Exception {
        // Tracking is marked on before start, so the heart-beat service is expected without any
        // startPatrol command.
        data().edit().putBoolean("U_TRACK", true).commit();
        // Binding and then closing a socket leaves a loopback port with nothing listening, so
        // backend calls to it fail.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Host.backend(closed.getLocalPort());
        closed.close();
        AppConstant.LOCATION_INTERVAL = 20000;
        host.start();
        // Real-time pause so the failing request on its background thread ends before the 30 s
        // wait.
        Thread.sleep(300);
        FileUtils.write2File(mark.getPath(), "0");
        host.waitFor(30000);
        assertNotNull(service(HeartBeatService.class));
        assertTrue(Long.parseLong(FileUtils.readFile(mark.getPath())) > 0);
        // The failed frequency request leaves the interval at 20000, unlike the bad-answer case,
        // which sets 10000.
        assertEquals(20000, AppConstant.LOCATION_INTERVAL);
        Thread.sleep(300);
        // With the server reachable again, the next 30 s beat is expected to arm the alarm and put
        // the client into background location.
        Host.backend(server.getAddress().getPort());
        host.waitFor(30000);
        await(() -> alarms.peekNextScheduledAlarm() != null);
        assertTrue(LocationShadow.background.contains(ReflectionHelpers.getField(service(HeartBeatService.class), "mLocationClient")));
        LocationShadow.fix(LocationShadow.location(120.5, 30.25, "A"));
        take("patrol/report");
    }

    @Test
    public void appStartReportsOnlyAnOldAliveMarkAndAppliesTheCachedKey() throws Exception {
        host.app.getSharedPreferences("gaode_key", Context.MODE_PRIVATE).edit().putString("amap_key", "key-1").commit();
        FileUtils.write2File(token.getPath(), "tk");
        // Four marks: a normal exit, one 5 s old, one that is not a number, and one 120 s old.
        for (String m : new String[]{"NORMAL_EXIT", String.valueOf(System.currentTimeMillis() - 5000), "abc",
                String.valueOf(System.currentTimeMillis() - 120000)}) {
            FileUtils.write2File(mark.getPath(), m);
            host.app.onCreate();
            // The mark is the failure message. onCreate deletes the file in every case except the
            // non-numeric one.
            assertEquals(m, m.equals("abc"), mark.exists());
        }
        // The key cached under gaode_key is applied at app start.
        assertEquals("key-1", AMapLocationClientOption.getAPIKEY());
        String[] post = take("userAppProcessLog/saveUserAppProcessLog");
        assertEquals("tk", post[1]);
        // Only the 120 s mark is posted: an earlier post would be taken first and fail this
        // pattern, since a 5 s mark gives 5, not 12x. The tk read from the token file goes in the
        // Authorization header.
        assertTrue(post[2], post[2].matches("\\{\"lastAliveTime\":\"[-0-9: ]+\",\"secondsSinceLast\":12\\d,\"onCreateTime\":\"[-0-9: ]+\"}"));
        Thread.sleep(300);
        // After 300 ms of real time, no further request has arrived.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void activityStartFetchesTheMapKeyForTheNextAppStart() throws Exception {
        host.start();
        take("config/amapKey");
        // The key from the server's answer is applied asynchronously, hence the polling.
        await(() -> "key-2".equals(AMapLocationClientOption.getAPIKEY()));
        AMapLocationClient.setApiKey(null);
        // With the key cleared, a new app start again applies key-2, so the fetched key was kept.
        host.app.onCreate();
        assertEquals("key-2", AMapLocationClientOption.getAPIKEY());
    }

    @Test
    public void timerCountsDownOnlyInScopeUntilEnded() throws Exception {
        start();
        // Fields after the command are J1, 30.0, 120.0, 50 and 65000.7. The shown time is checked
        // as 61 to 65 s, in line with the last field taken as milliseconds.
        bridge("timerStart&J1&30.0&120.0&50&65000.7");
        TimerService timer = (TimerService) service(TimerService.class);
        View view = ReflectionHelpers.getField(timer, "floatingView");
        ShadowWindowManagerImpl wm = Shadow.extract(ReflectionHelpers.getField(timer, "windowManager"));
        assertTrue(wm.getViews().contains(view));
        TextView text = view.findViewById(R.id.timerText), tips = view.findViewById(R.id.timerTips);
        int shown = secs(text);
        assertTrue(text.getText().toString(), shown > 60 && shown <= 65);
        host.waitFor(3000);
        assertTrue(secs(text) < shown);
        // 121 is a whole degree east of 120.0, so the count freezes and the tips read 超出范围.
        LocationShadow.fix(LocationShadow.location(121, 30, ""));
        shown = secs(text);
        host.waitFor(3000);
        assertEquals(shown + " 超出范围", secs(text) + " " + tips.getText());
        bridge("timerRemaining&J1");
        // Remaining time goes to the page in milliseconds: the frozen seconds followed by three
        // digits, e.g. 58 s gives '58' and then three digits.
        assertTrue(lastScript().matches("javascript:nativeCallJsWithTimerRemaining\\('" + shown + "\\d{3}'\\)"));
        // 0.0001° of longitude at latitude 30 is about 10 m, close enough for the countdown to
        // resume.
        LocationShadow.fix(LocationShadow.location(120.0001, 30, ""));
        host.waitFor(3000);
        assertEquals("停留任务", tips.getText().toString());
        assertTrue(secs(text) < shown);
        // A paused timer holds its value even with an in-range fix.
        bridge("timerPause&J1");
        shown = secs(text);
        LocationShadow.fix(LocationShadow.location(120.0001, 30, ""));
        host.waitFor(3000);
        assertEquals(shown, secs(text));
        bridge("timerEnd&J1");
        assertNull(service(TimerService.class));
        assertFalse(wm.getViews().contains(view));
        bridge("timerRemaining&J1");
        // After timerEnd, the page is told -1.
        assertEquals("javascript:nativeCallJsWithTimerRemaining('-1')", lastScript());
    }

    @Test
    public void recorderServiceRunsInFrontAndToastsEachFix() {
        // Started directly, without any activity.
        host.app.startService(new Intent(host.app, LocationRecorderService.class));
        host.pump();
        assertNotNull(shadowOf(service(LocationRecorderService.class)).getLastForegroundNotification());
        LocationShadow.fix(LocationShadow.location(120.5, 30.25, "A路1号"));
        LocationShadow.fix(LocationShadow.location(120.5, 30.25, "B路2号"));
        // Each fix toasts at once, with no pump, as LocationRecorderService followed by the
        // address.
        assertTrue(ShadowToast.showedToast("LocationRecorderServiceA路1号") && ShadowToast.showedToast("LocationRecorderServiceB路2号"));
    }
}
