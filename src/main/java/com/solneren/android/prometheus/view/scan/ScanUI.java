/*
 * Inflates the scan layout and connects a camera preview SurfaceView to the camera driver and
 * decoding handler. ScanView calls initView once the layout exists; initView sets up CameraManager
 * and the inactivity timer, and registers this object as the surface callback. When the surface is
 * created the driver opens and a CaptureActivityHandler is stored on the owning ScanView
 * (manager). When the surface is destroyed that handler is stopped and cleared, the timer is shut
 * down and the driver is closed. The back button closes the owning view.
 */
package com.solneren.android.prometheus.view.scan;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.view.widget.ViewfinderView;
import com.solneren.android.prometheus.zxing.camera.CameraManager;
import com.solneren.android.prometheus.zxing.decoding.CaptureActivityHandler;
import com.solneren.android.prometheus.zxing.decoding.InactivityTimer;

import java.io.IOException;
import java.util.Vector;

public class ScanUI extends BaseUI<ScanView> implements
        SurfaceHolder.Callback, View.OnClickListener {

    private ViewfinderView viewfinderView;
    private InactivityTimer inactivityTimer;
    /**
     * Both this and characterSet are set to null in initView and handed unchanged to the
     * CaptureActivityHandler constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private View view;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.scan, container, false);
        return view;
    }

    /**
     * Reads the view inflated by doInit, so doInit must have run first; ScanView.doUICreated is
     * the caller.
     */
    public void initView() {
        CameraManager.init(AppContext.getContext());
        viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
        inactivityTimer = new InactivityTimer(AppContext.getCurActivity());

        SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A transparent format lets layers drawn over the preview, such as the viewfinder, show
        // through.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        // Camera preview surfaces needed the push-buffer type before Android 3.0; later versions
        // set it themselves and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        decodeFormats = null;
        characterSet = null;

        Button backBtn = (Button) view.findViewById(R.id.button_back);
        backBtn.setOnClickListener(this);
    }

    public ViewfinderView getViewFinderView() {
        return viewfinderView;
    }

    public InactivityTimer getInactivityTimer() {
        return inactivityTimer;
    }

    /**
     * If openDriver throws an IOException or RuntimeException, this returns before any handler is
     * created, so no decoding starts for that surface. A handler is created only when the ScanView
     * has none, so a handler that was not cleared is reused.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (manager.getHandler() == null) {
            manager.setHandler(new CaptureActivityHandler(manager, decodeFormats,
                    characterSet));
        }
    }

    /**
     * Stops the handler synchronously and sets it to null on the ScanView, so the next
     * surfaceCreated builds a fresh one. A failure while closing the driver is only logged.
     */
    private void destoryCamera() {
        if (manager.getHandler() != null) {
            manager.getHandler().quitSynchronously();
            manager.setHandler(null);
        }
        inactivityTimer.shutdown();
        try {
            CameraManager.get().closeDriver();
        } catch (Exception e) {
            AppLog.v("ScanView", "catch exception!");
        }
    }

    /**
     * Size or format changes of the surface do not reconfigure the camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        initCamera(surfaceholder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        destoryCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_back:
            // Pops the owning ScanView to the right.
            manager.close();
            break;
        default:
            break;
        }

    }
}
