// Stand-in for the lzy ImagePicker library's ImageItem (not served by Maven): one picked image,
// handed back in the result's extra_result_items list; MainActivity reads its uri.
package com.lzy.imagepicker.bean;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImageItem implements Serializable {
    // Uri is not Serializable: it travels as its text.
    public transient Uri uri;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        uri = text == null ? null : Uri.parse(text);
    }

    @Override
    public String toString() {
        return "ImageItem{uri=" + uri + "}";
    }
}
