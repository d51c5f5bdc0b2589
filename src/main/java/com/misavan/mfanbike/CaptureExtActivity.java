/*
 * Scans QR codes from the camera preview. The camera is opened once the preview surface exists,
 * and each preview frame is decoded on its own. The first frame that yields text ends the screen
 * with that text. releaseCamera is the one place the camera is let go: it is reached from
 * surfaceDestroyed, onPause and a successful scan, and its null check makes repeat calls do
 * nothing.
 */
package com.misavan.mfanbike;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner: shows the back camera's preview and decodes its frames with zxing until one
 * reads; the text goes back as extra codedContent with RESULT_OK. Back leaves with RESULT_CANCELED.
 */
public class CaptureExtActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureExtActivity";
    public static final String EXTRA_CODED_CONTENT = "codedContent";

    private SurfaceView surfaceView;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open without an id opens the first back-facing camera and returns null when the
        // device has none.
        camera = Camera.open();
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when it is listed as supported, since setParameters
            // rejects unsupported values.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Turns only the on-screen preview a quarter turn; the frame bytes handed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // From here on, every preview frame is passed to onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "camera preview failed", e);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for each frame, so the decoder gets the buffer's actual dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        // An unreadable frame is skipped; the next one is tried.
        if (text != null) {
            onScanned(text);
        }
    }

    void onScanned(String text) {
        Log.d(TAG, "scanned: " + text);
        // The camera is released before finishing, so no further frames reach onPreviewFrame.
        releaseCamera();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODED_CONTENT, text));
        finish();
    }

    /**
     * Decodes a QR code from one NV21 preview frame (its luminance plane comes first).
     *
     * @return the code's text, or null when the frame holds no readable code
     */
    static String decode(byte[] yuv, int width, int height) {
        // The crop covers the whole frame, from offset 0,0 at full width and height, with no
        // mirroring; only the first width*height bytes, the Y plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // HybridBinarizer turns luminance into black and white. QRCodeReader throws a
            // ReaderException subtype when it finds no code or cannot read one, and that becomes
            // null.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera;
            // camera is then nulled so later calls skip the block.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
