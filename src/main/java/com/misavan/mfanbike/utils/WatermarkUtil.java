/*
 * Overlays a repeated, rotated text watermark on an Activity. show removes any tagged overlay and
 * adds a full-size WatermarkView to the content FrameLayout, and hide finds that view by the same
 * tag. On each draw the view paints faint text across an area larger than itself.
 */
package com.misavan.mfanbike.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页面水印：在 Activity 内容之上铺一层平铺倾斜文字（不拦截触摸）
 */
public class WatermarkUtil {
    public static final String TAG_WATERMARK = "watermark";

    private static final WatermarkUtil instance = new WatermarkUtil();

    private WatermarkUtil() {
    }

    public static WatermarkUtil getInstance() {
        return instance;
    }

    /**
     * 显示水印；已有水印时替换为新文字，始终只有一层
     */
    public void show(Activity activity, String text) {
        hide(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        WatermarkView view = new WatermarkView(activity, text);
        // hide searches by this tag, so show and hide must both use TAG_WATERMARK.
        view.setTag(TAG_WATERMARK);
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View view = content.findViewWithTag(TAG_WATERMARK);
        if (view != null) {
            content.removeView(view);
        }
    }

    public static class WatermarkView extends View {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public WatermarkView(Context context, String text) {
            super(context);
            this.text = text;
            // An alpha of 40 out of 255 gives black at about 16% opacity.
            paint.setColor(Color.argb(40, 0, 0, 0));
            // Sixteen scaled pixels converted to pixels, so the text follows the user's font
            // scale.
            paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
            // Not clickable or focusable, so touches fall through to the content underneath.
            setClickable(false);
            setFocusable(false);
        }

        public String getText() {
            return text;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            float textWidth = paint.measureText(text);
            // Columns are one text width plus 120 px apart, and rows are six text sizes apart.
            // With 40 px text measuring 200 px wide, that is 320 px by 240 px.
            float stepX = textWidth + 120;
            float stepY = paint.getTextSize() * 6;
            canvas.save();
            // Rotates by -30 degrees around the view centre, and restore() undoes it after
            // drawing.
            canvas.rotate(-30, width / 2f, height / 2f);
            // 旋转后四角会露白，多铺一圈
            for (float y = -height; y < height * 2; y += stepY) {
                for (float x = -width; x < width * 2; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }
    }
}
