/*
 * Runs a decode loop between the camera and a ScanView from a Handler on the main thread. The
 * constructor builds the ZXing hints, starts a looper thread, starts the preview and sends the
 * first frame to that thread. Each frame is decoded there and answered with decode_succeeded or
 * decode_failed, and only a failure requests the next frame, so at most one frame is ever in
 * flight. quitSynchronously stops the preview, ends the thread's looper, joins it, and drops any
 * answers it left behind.
 */
package com.solneren.android.prometheus.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.view.scan.ScanView;
import com.solneren.android.prometheus.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs on the main thread. Preview frames are decoded one at a time on a decode thread; a frame
 * that holds no code asks for the next one, a decoded one goes to ScanView.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

    private final ScanView scanView;
    private final DecodeThread decodeThread;

    public CaptureActivityHandler(ScanView scanView, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.scanView = scanView;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // 默认只识别二维码
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The thread must be started before getHandler is called, because getHandler blocks until
        // run has created the handler.
        decodeThread = new DecodeThread(hints);
        decodeThread.start();
        // The preview must already run here, because requestPreviewFrame ignores requests while it
        // is stopped.
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        scanView.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case R.id.decode_succeeded:
            // The preview frame itself is not kept; ScanView uses only the text.
            scanView.handleDecode((Result) message.obj, null);
            break;
        case R.id.decode_failed:
            // The next frame is asked for only after the previous decode has reported back, which
            // keeps the one-frame-at-a-time rule.
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            break;
        default:
            break;
        }
    }

    /**
     * Stops the preview and waits for the decode thread to end; results it sent meanwhile are
     * dropped.
     */
    public void quitSynchronously() {
        // Stopping first disarms the frame callback, so no new decode message reaches the thread
        // after quit.
        CameraManager.get().stopPreview();
        // quit is queued behind any decode message already waiting, so a frame in progress
        // finishes before the looper ends.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The thread may have posted an answer just before it ended. Removing both kinds keeps
        // that answer from reaching ScanView or requesting frames after the quit.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private final class DecodeThread extends Thread {

        private final MultiFormatReader reader = new MultiFormatReader();
        /**
         * run counts this down only after handler is assigned, so callers on other threads never
         * read it too early.
         */
        private final CountDownLatch ready = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Map<DecodeHintType, Object> hints) {
            reader.setHints(hints);
        }

        /**
         * If the wait is interrupted, the interrupt flag is restored and the returned handler may
         * still be null.
         */
        Handler getHandler() {
            try {
                ready.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            // prepare must come before new Handler(), so that the handler binds to this thread's
            // looper and not to the caller's.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                    case R.id.decode:
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                        break;
                    case R.id.quit:
                        Looper.myLooper().quit();
                        break;
                    default:
                        break;
                    }
                }
            };
            ready.countDown();
            Looper.loop();
        }

        /**
         * Decodes the whole NV21 frame: its first width*height bytes are the luminance plane.
         */
        private void decode(byte[] data, int width, int height) {
            Result result = null;
            try {
                // The luminance source covers the whole frame from 0,0 and is not mirrored. For a
                // 640x480 frame it reads the first 307,200 bytes and ignores the chroma bytes
                // after them. reset in finally clears the reader's state after every attempt,
                // whether or not a code was found.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
            } catch (ReaderException e) {
                // 本帧无码
            } finally {
                reader.reset();
            }
            // Every frame gets exactly one answer, and the main-thread handler uses that answer to
            // decide whether to continue.
            if (result != null) {
                Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
