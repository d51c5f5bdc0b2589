// Stand-in for the LiteAV SDK's TXCloudVideoView (native only, not served by Maven): the view a video stream
// is drawn into; a plain FrameLayout here, as no frames are drawn.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
