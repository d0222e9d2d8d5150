/*
 * Opens the device's first back camera on a given surface, tracks whether the preview runs, and
 * hands out single preview frames to a caller's Handler. A caller calls init once, then get,
 * openDriver, startPreview, and requestPreviewFrame for each frame it wants. Each request arms the
 * one-shot callback, which posts one message and then clears the stored handler, so frames arrive
 * only as fast as they are asked for. stopPreview and closeDriver undo these steps, and the size
 * read in openDriver is the one every message carries.
 */
package com.solneren.android.prometheus.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one back camera of the scan page. Preview frames are handed out one at a time
 * (setOneShotPreviewCallback) as NV21 bytes, with the preview width and height in arg1/arg2.
 */
public final class CameraManager {

    /**
     * Set by the first init call; get returns null until then.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Clearing previewHandler after one send drops any frame that arrives with no pending request.
     * stopPreview also clears it, so a late frame is never delivered after a stop.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // 单次回调: 交出一帧后清空, 下一帧由解码方再次请求
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, previewWidth, previewHeight, data)
                        .sendToTarget();
                previewHandler = null;
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls are ignored, so the first context's configuration decides the display
     * orientation in openDriver.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * An already open camera is reused, so a second call only rebinds the surface and reapplies
     * the parameters. Camera.open() with no argument returns null when there is no back camera,
     * and that case becomes an IOException here.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // The focus mode is set only when the camera lists it; setting an unsupported mode would
        // make setParameters fail.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // The sensor is landscape; a portrait page turns the preview upright.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        // setDisplayOrientation rotates only what is drawn, so these stay the unrotated frame
        // dimensions that the decoder needs as width and height.
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Resetting the flag lets a later openDriver followed by startPreview start the
            // preview again.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The callback is disarmed before stopping, so no frame message is posted after the
            // stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, obj the NV21 bytes.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // Requests made before startPreview or after stopPreview are ignored and send nothing.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
