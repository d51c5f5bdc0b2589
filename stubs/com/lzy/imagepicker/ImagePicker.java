// Stand-in for the lzy ImagePicker library's ImagePicker (not served by Maven): the picker's
// settings singleton; it keeps what MainActivity.initImagePicker sets.
package com.lzy.imagepicker;

import android.app.Activity;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.util.InnerToaster;

/**
 * Stores each setting in one lazily made shared instance. Unlike the library, which reads these
 * settings back when picking and cropping, this stub has no getters, so nothing uses them.
 */
public class ImagePicker {
    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean showCamera;
    private boolean crop;
    private boolean saveRectangle;
    private int selectLimit;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;
    private Activity toasterActivity;
    private InnerToaster.IToaster toaster;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /**
     * The picker's messages for this activity go to the given toaster.
     */
    public void setIToaster(Activity activity, InnerToaster.IToaster iToaster) {
        toasterActivity = activity;
        toaster = iToaster;
    }
}
