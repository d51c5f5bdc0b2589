/*
 * Exercises the app's file features under Robolectric through the page's native bridge and the web
 * chrome client's file chooser, and checks what reaches the page, the user and the file system.
 * setUp builds a Host with every requested permission granted and NFC present, starts
 * MainActivity, and keeps its web view, bridge and chrome client; tearDown stops any local HTTP
 * server and resets the two save-strategy constants. The helpers share one flow: choose opens the
 * page's file input, started runs an action past the picker's click guard and returns what it
 * started for a result, and picker summarizes that start. Downloads come from serve's loopback
 * server, and await polls for background work while pumping the Host.
 */
package com.misavan.mfanbike;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.misavan.mfanbike.customwebview.x5webview.X5WebChromeClient;
import com.misavan.mfanbike.customwebview.x5webview.X5WebView;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.utils.AppConstant;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * All six fields are replaced per test by setUp, except server, which stays null unless the
     * test calls serve; tearDown checks it for that reason.
     */
    Host host;
    MainActivity main;
    X5WebView web;
    X5WebViewJSInterface bridge;
    X5WebChromeClient chrome;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The guard's last click time is static, so without this reset a click from an earlier
        // test in the same JVM could make the first click here count as a double click.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // PageShadow's lists are static; clearing them keeps lastScript to this test's scripts and
        // stops an old watermark script from ending Host.start's wait at once.
        PageShadow.scripts.clear();
        PageShadow.localStorage.clear();
        host = new Host();
        // Grants each permission the manifest requests, so pickers, camera and storage work
        // without a prompt until a test denies some.
        host.shadowApp.grantPermissions(host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a phone with NFC: the NFC manager is made once, so the feature must be there from the start
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // start pumps until the watermark script appears, so the static web view read next is
        // already set up.
        main = host.start();
        web = X5WebViewJSInterface.getX5WebView();
        // The bridge is the object registered on the web view under the bridge name, the same one
        // the page calls.
        bridge = host.bridge();
        chrome = web.getX5WebChromeClient();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Tests set these static constants to "true" or "false"; the chained assignment resets
        // both so the next test does not inherit them.
        AppConstant.PHOTO_SAVE_STRATEGY = AppConstant.VIDEO_SAVE_STRATEHY = null;
    }

    /**
     * Only the main looper is idled, unlike Host.send, so a test that needs a newly started screen
     * running calls host.pump afterwards.
     */
    private void cmd(String c) {
        bridge.jsCallNative(c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's file input: what its chooser callback gets. */
    private List<Object> choose() {
        List<Object> got = new ArrayList<>();
        // Each value the chooser callback receives, a Uri array or null, becomes one element; an
        // empty list means the input is still unanswered.
        chrome.onShowFileChooser(web, got::add, null);
        return got;
    }

    private void click(int id) {
        // Clicks the view with this id in the most recently shown dialog, which here is the
        // file-input sheet.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Runs r past PictureSelector's double-click guard and returns the picker it started for a result, opened as the start opens it. */
    private IntentForResult started(Runnable r) {
        // Moves the simulated clock a second on from the previous click so consecutive pickers in
        // one test all pass the guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        r.run();
        host.pump();
        // Returns null when nothing was started for a result, which the permission-denied checks
        // rely on.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** request code, screen, and PictureSelector's mode and camera folder. */
    private String picker(IntentForResult r) {
        SelectorConfig c = SelectorProviders.getInstance().getSelectorConfig();
        // For example "1 com.luck.picture.lib.basic.PictureSelectorTransparentActivity <image
        // mode> <cache dir>"; the config reflects the latest picker set up, so call this before
        // starting another.
        return r.requestCode + " " + r.intent.getComponent().getShortClassName() + " " + c.chooseMode + " " + c.outPutCameraDir;
    }

    private String lastScript() {
        return PageShadow.scripts.get(PageShadow.scripts.size() - 1);
    }

    private long toasts(String text) {
        // Counts every matching toast since the app started, so tests compare with running totals
        // such as 1 then 2.
        return host.shadowApp.getShownToasts().stream().filter(t -> text.equals(ReflectionHelpers.getField(shadowOf(t), "text"))).count();
    }

    private void await(BooleanSupplier c) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, pumping each round so work posted back to
        // the main looper runs; the final assert fails if it never held.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            host.pump();
        }
        assertTrue(c.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T screen(Class<T> cls) {
        // Only controllers pump has not yet removed are searched, so null means the screen never
        // opened or has finished.
        for (ActivityController<? extends Activity> c : host.activities) if (cls.isInstance(c.get())) return (T) c.get();
        return null;
    }

    private String serve() throws Exception {
        // One 4x4 PNG is encoded up front and served for any path ending in .png.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free loopback port, read back by getAddress for the
        // returned URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            // Other paths answer "data:" plus the path, so "/doc" gives "data:/doc", which the
            // download checks read back from disk.
            byte[] body = p.endsWith(".png") ? png.toByteArray() : ("data:" + p).getBytes();
            // "/missing" answers 404 with a body, which drives the failure toasts.
            x.sendResponseHeaders(p.equals("/missing") ? 404 : 200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static String read(File f) throws Exception {
        // Decodes with the platform default charset, enough for the ASCII bodies served here.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void fileInputSheetStartsPickersOrAnswersNothing() {
        int[] items = {R.id.take_photo, R.id.shoot_video, R.id.choose_from_album};
        // Each expected start pairs by index with items; picker output begins with request code 1
        // and the component, then the mode, so startsWith ignores the camera folder.
        String[] want = {"PictureSelectorTransparentActivity " + SelectMimeType.ofImage(),
                "PictureSelectorTransparentActivity " + SelectMimeType.ofVideo(), "PictureSelectorSupporterActivity " + SelectMimeType.ofAll()};
        for (int i = 0; i < 3; i++) {
            List<Object> got = choose();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
            int id = items[i];
            IntentForResult r = started(() -> click(id));
            assertTrue(picker(r), picker(r).startsWith("1 com.luck.picture.lib.basic." + want[i]));
            // After a pick the sheet is gone but the callback stays held and unanswered until the
            // picker's result arrives.
            assertFalse(sheet.isShowing());
            assertTrue(got.isEmpty());
            assertNotNull(chrome.getmUploadCallbackAboveL());
        }
        List<Object> got = choose();
        click(R.id.choose_cancel);
        // Cancel answers the input once with null, releasing it.
        assertEquals(Arrays.asList((Object) null), got);

        host.shadowApp.denyPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        String ask = "android.content.pm.action.REQUEST_PERMISSIONS";
        for (int id : items) {
            List<Object> denied = choose();
            // the first asks the system; the rest wait on that request or show the settings dialog
            IntentForResult r = started(() -> click(id));
            assertEquals(id == R.id.take_photo ? ask : null, r == null ? null : r.intent.getAction());
            // Each denied pick still answers the input once with null, so the page is not left
            // waiting.
            assertEquals(Arrays.asList((Object) null), denied);
        }
    }

    @Test
    public void pageCommandsStartTheirPickers() {
        String cache = main.getExternalCacheDir().getAbsolutePath();
        String camera = "1 com.luck.picture.lib.basic.PictureSelectorTransparentActivity ";
        String gallery = "1 com.luck.picture.lib.basic.PictureSelectorSupporterActivity " + SelectMimeType.ofAll() + " ";
        // With "false" both camera pickers save to the external cache dir; with "true" the folder
        // differs from it.
        AppConstant.PHOTO_SAVE_STRATEGY = "false";
        AppConstant.VIDEO_SAVE_STRATEHY = "false";
        assertEquals(camera + SelectMimeType.ofImage() + " " + cache, picker(started(bridge::chooseModePicture)));
        assertEquals(camera + SelectMimeType.ofVideo() + " " + cache, picker(started(bridge::shootVideo)));
        AppConstant.PHOTO_SAVE_STRATEGY = "true";
        AppConstant.VIDEO_SAVE_STRATEHY = "true";
        assertFalse(picker(started(bridge::takePicture)).endsWith(cache));
        assertFalse(picker(started(bridge::shootVideo)).endsWith(cache));
        // Gallery and file picks set no cache folder; only chooseFileAndPhotograph adds the cache
        // dir.
        assertEquals(gallery, picker(started(bridge::photoGallery)));
        assertEquals(gallery, picker(started(bridge::chooseFile)));
        assertEquals(gallery + cache, picker(started(bridge::chooseFileAndPhotograph)));

        IntentForResult files = started(bridge::photoGalleryV2);
        assertEquals(2222, files.requestCode);
        Intent inner = files.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", inner.getAction() + " " + inner.getType());
        IntentForResult record = started(bridge::openRecord);
        // The int 3333 is concatenated with the record-sound action, checking request code and
        // action in one string.
        assertEquals(3333 + MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.requestCode + record.intent.getAction());

        // With only CAMERA denied, the camera picker asks for it while both gallery paths start
        // nothing.
        host.shadowApp.denyPermissions(CAMERA);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(bridge::chooseModePicture).intent.getAction());
        assertNull(started(bridge::photoGallery));
        assertNull(started(bridge::photoGalleryV2));
    }

    @Test
    public void pickerResultsReachTheChooser() throws Exception {
        File dir = main.getExternalFilesDir(null);
        File shot = new File(dir, "IMG_01.jpg"), pic = new File(dir, "pic.png");
        Files.write(shot.toPath(), "shot".getBytes());
        Files.write(pic.toPath(), "pic".getBytes());
        LocalMedia a = new LocalMedia(), b = new LocalMedia();
        a.setRealPath(shot.getPath());
        a.setCameraSource(true);
        b.setRealPath(pic.getPath());
        List<Object> got = choose();
        IntentForResult r = started(() -> click(R.id.choose_from_album));
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(a, b))));
        // Results are copied into the cache dir with "_camera" or "_album" before the extension by
        // source, so IMG_01.jpg, camera-sourced, becomes IMG_01_camera.jpg.
        File cam = new File(main.getCacheDir(), "IMG_01_camera.jpg"), alb = new File(main.getCacheDir(), "pic_album.png");
        assertEquals(Arrays.asList(Uri.fromFile(cam), Uri.fromFile(alb)), Arrays.asList((Uri[]) got.get(0)));
        assertEquals("shot pic", read(cam) + " " + read(alb));
        // Once answered, the chrome client drops the callback.
        assertNull(chrome.getmUploadCallbackAboveL());

        got = choose();
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // The document Uri from the V2 result reaches the input unchanged as a one-element array.
        shadowOf(main).receiveResult(started(bridge::photoGalleryV2).intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertArrayEquals(new Uri[]{doc}, (Uri[]) got.get(0));

        // A cancelled result on either path answers the input with null.
        for (Runnable pick : new Runnable[]{bridge::chooseFile, bridge::photoGalleryV2}) {
            got = choose();
            shadowOf(main).receiveResult(started(pick).intent, Activity.RESULT_CANCELED, null);
            assertEquals(Arrays.asList((Object) null), got);
        }
    }

    @Test
    public void scanAsksThenDecodesFramesToThePage() throws Exception {
        // With CAMERA denied, openScan asks for it and opens no scan screen.
        host.shadowApp.denyPermissions(CAMERA);
        cmd("openScan");
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(CAMERA));
        host.pump();
        assertNull(screen(CaptureExtActivity.class));

        host.shadowApp.grantPermissions(CAMERA);
        cmd("openScan");
        host.pump();
        CaptureExtActivity scan = screen(CaptureExtActivity.class);
        // Calling the surface callback directly makes the activity set up the camera read next.
        scan.surfaceCreated(null);
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // A YUV 4:2:0 frame: w*h luminance bytes plus half as many chroma bytes, so 320x240 gives
        // 76800 + 38400 = 115200.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 200);
        // A uniform grey frame holds no code, so decoding yields null and the scanner stays open.
        assertNull(CaptureExtActivity.decode(frame, w, h));
        shadowOf(camera).invokePreviewCallback(frame);
        host.pump();
        assertFalse(scan.isFinishing());

        BitMatrix qr = new QRCodeWriter().encode("TK-2024-0815", BarcodeFormat.QR_CODE, w, h);
        // Writes the QR code into the luminance plane row by row: byte i is pixel (i % w, i / w),
        // dark modules 0, light 255.
        for (int i = 0; i < w * h; i++) frame[i] = qr.get(i % w, i / w) ? 0 : (byte) 255;
        shadowOf(camera).invokePreviewCallback(frame);
        host.pump();
        // The decoded text is passed to the page's scan function and the scanner finishes.
        assertEquals("javascript:nativeCallJsWithScanCode('TK-2024-0815')", lastScript());
        assertNull(screen(CaptureExtActivity.class));
    }

    @Test
    public void nfcToastsWhenMissingOrOffElseReadsTheTag() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        cmd("openNfc");
        assertEquals(1, toasts("设备不支持NFC"));
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(main));
        nfc.setEnabled(false);
        cmd("openNfc");
        assertEquals(1, toasts("请在系统设置中先启用NFC功能"));
        host.pump();
        assertNull(screen(NfcActivity.class));

        nfc.setEnabled(true);
        cmd("openNfc");
        host.pump();
        for (ActivityController<? extends Activity> c : host.activities) {
            // The tag id reaches the page as uppercase hex, two digits per byte, so {4, 0xA1,
            // 0xB2, 0xC3} gives 04A1B2C3.
            if (c.get() instanceof NfcActivity) c.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_ID, new byte[]{4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}));
        }
        host.pump();
        assertEquals("javascript:nativeCallJs({'method':'nfcResult','param':'04A1B2C3'})", lastScript());
    }

    @Test
    public void downloadsSaveAndToastOrToastTheFailure() throws Exception {
        String base = serve();
        // The command carries URL and file name after "&"; the file lands in the public Downloads
        // folder under that name.
        cmd("downloadFile&" + base + "/doc&report.txt");
        // Downloads finish off the main thread, so the test waits for the success toast.
        await(() -> toasts("保存成功") == 1);
        assertEquals("data:/doc", read(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.txt")));
        cmd("downloadVideo&" + base + "/clip");
        await(() -> toasts("保存成功") == 2);
        File[] videos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("data:/clip", read(videos[0]));
        // Both failed downloads report the status, so the 404 toast count reaches 2.
        cmd("downloadFile&" + base + "/missing&x.txt");
        cmd("downloadVideo&" + base + "/missing");
        await(() -> toasts("下载失败：HTTP 404") == 2);
    }

    @Test
    public void longPressOnAnImageSavesItToDcim() throws Exception {
        String url = serve() + "/photo.png";
        // holdImage marks the press as on an image at url; tap then presses the save item by its
        // label.
        assertTrue(host.holdImage(url));
        assertTrue(host.tap("保存图片到本地"));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Saving is asynchronous, so the test waits for the media-scanner broadcast whose data is
        // the saved file.
        await(() -> host.shadowApp.getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        assertEquals(1, toasts("保存成功"));
        File[] saved = dcim.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("SXS_\\d{14}\\.jpg") && saved[0].length() > 0);
        assertEquals(Uri.fromFile(saved[0]), host.shadowApp.getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get().getData());
    }

    @Test
    public void updateAppAsksDownloadsAndOpensTheInstaller() throws Exception {
        // The URL is encoded so its colon and slashes stay inside one command argument.
        cmd("updateAPP/" + URLEncoder.encode(serve() + "/app.apk", "UTF-8"));
        // report joins the confirmation dialog's labels with " | " in view order.
        assertTrue(host.report().contains("dialog: 版本更新 | 发现新版本，是否立即更新？ | 以后再说 | 立即更新"));
        assertTrue(host.tap("立即更新"));
        await(() -> host.started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        Intent install = host.started.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading the installer's data Uri returns the served body, so the whole download reached
        // the file it points to.
        assertEquals("data:/app.apk", new String(host.app.getContentResolver().openInputStream(install.getData()).readAllBytes()));
    }

    @Test
    public void shareTextOpensTheShareSheet() {
        // cmd only idles the looper, so the share chooser is still pending and is read straight
        // from the application.
        cmd("shareText&meet at gate 3");
        Intent chooser = host.shadowApp.getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " text/plain meet at gate 3",
                chooser.getAction() + " " + send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
