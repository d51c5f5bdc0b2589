// Stand-in for the lzy ImagePicker library's ImageLoader (not served by Maven): how the picker
// shows a local image; the app gives it GlideImageLoader.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
