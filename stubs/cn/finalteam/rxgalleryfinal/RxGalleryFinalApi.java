// Stand-in for the RxGalleryFinal library's RxGalleryFinalApi (not served by Maven; only in code
// nothing calls): open() starts the system picker for several images or videos; the picks come
// back as the activity's result for REQUEST_CODE (the code the app's file manager pick uses).
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

public class RxGalleryFinalApi {
    public static final int REQUEST_CODE = 2222;

    private final Activity activity;
    private String mimeType = "image/*";

    private RxGalleryFinalApi(Activity activity) {
        this.activity = activity;
    }

    public static RxGalleryFinalApi getInstance(Activity activity) {
        return new RxGalleryFinalApi(activity);
    }

    public static void openMultiSelectVD(Activity activity, RxBusResultDisposable<ImageMultipleResultEvent> event) {
        getInstance(activity).setVDMultipleResultEvent(event).open();
    }

    public static void openMultiSelectImage(Activity activity, RxBusResultDisposable<ImageMultipleResultEvent> event) {
        getInstance(activity).setImageMultipleResultEvent(event).open();
    }

    /**
     * The system picker has no such modes or limit: ignored.
     */
    public RxGalleryFinalApi setType(int type, int limit) {
        return this;
    }

    public RxGalleryFinalApi setVDMultipleResultEvent(RxBusResultDisposable<ImageMultipleResultEvent> event) {
        mimeType = "video/*";
        return this;
    }

    public RxGalleryFinalApi setImageMultipleResultEvent(RxBusResultDisposable<ImageMultipleResultEvent> event) {
        mimeType = "image/*";
        return this;
    }

    public void open() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(mimeType);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(pick, REQUEST_CODE);
    }
}
