/*
 * Runs the scan loop between the main thread and a worker thread. The constructor starts the
 * preview and asks the camera for one frame. That frame goes to the worker thread for decoding,
 * and the outcome comes back as a message to this main-thread handler. A failure asks for the next
 * frame, so only one frame is in flight at a time. The first success stops the loop and hands the
 * result to the capture screen, and quit() ends the loop and the worker thread.
 */
package com.obnoro.kangxi.business.component.qr.decoding;

import android.os.Handler;
import android.os.HandlerThread;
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
import com.obnoro.kangxi.business.component.qr.camera.CameraManager;
import com.obnoro.kangxi.business.ui.setting.MipcaActivityCapture;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描流程: starts the preview, decodes preview frames on a worker thread one after another, and
 * hands the first code found to the capture screen.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int MSG_DECODE = 1;
    private static final int MSG_SUCCEEDED = 2;
    private static final int MSG_FAILED = 3;

    private final MipcaActivityCapture activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    /**
     * Cleared on the first success or by quit; after that, late messages are ignored.
     */
    private boolean running = true;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Hints are set once here; decodeWithState reuses them for every frame, which is why it is
        // called instead of decode.
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        CameraManager.get().startPreview();
        requestNextFrame();
    }

    private void requestNextFrame() {
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        activity.refreshViewfinder();
    }

    // runs on the decode thread
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole preview frame is searched, at the preview size passed as arg1 and arg2.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // 本帧没有二维码
        } finally {
            // The reader is reset after each frame, found or not, so the next frame starts fresh.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(MSG_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case MSG_SUCCEEDED:
                // Set before the hand-off so that nothing after it asks for more frames.
                running = false;
                activity.handleDecode((Result) message.obj, null);
                break;
            case MSG_FAILED:
                requestNextFrame();
                break;
        }
    }

    public void quit() {
        running = false;
        CameraManager.get().stopPreview();
        // Queued results are removed so nothing reaches the screen after quit; with running false,
        // any result the decode thread posts later is dropped too.
        decodeThread.quit();
        removeMessages(MSG_SUCCEEDED);
        removeMessages(MSG_FAILED);
    }
}
