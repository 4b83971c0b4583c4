/*
 * Runs a camera QR scan and hands the decoded text back to the calling activity. findViews
 * initializes CameraManager. onResume checks permissions and then either opens the camera at once,
 * when the preview surface already exists, or registers this class as the surface callback so
 * surfaceCreated opens it later. initCamera creates a CaptureActivityHandler, which is exposed
 * through getDecodeHandler next to the viewfinder getters. handleDecode beeps, vibrates and
 * finishes with the text under "result_for_qr_code". onPause quits the handler and closes the
 * camera driver, so the next resume starts over.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.qr.camera.CameraManager;
import com.obnoro.kangxi.business.component.qr.decoding.CaptureActivityHandler;
import com.obnoro.kangxi.business.component.qr.decoding.InactivityTimer;
import com.obnoro.kangxi.business.component.qr.view.ViewfinderView;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends BasicActivity implements SurfaceHolder.Callback {
    /**
     * Created in initCamera only when null and reset to null in onPause, so each resume cycle gets
     * one new handler bound to the freshly opened driver.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface exists. onResume uses it to decide whether the camera
     * opens at once or waits for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Passed with characterSet to the handler constructor; neither is assigned anything but null
     * in the code here.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Set in onResume. It is false when the ringer is silent or vibrate-only, and then
     * initBeepSound also skips building the player.
     */
    private boolean playBeep;
    private boolean vibrate;

    //头视图
    private HeaderView headerView;

    /**
     * Checked on every resume; when the check fails, onResume returns before the camera, beep or
     * vibration are set up.
     */
    static final String[] REQUIRED_PERMISSIONS = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * If openDriver throws an IOException or RuntimeException the method returns without a
     * handler, so no decoding starts and only the viewfinder is shown.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * An empty decoded text gives RESULT_CANCELED with an intent that carries no extra; any other
     * text gives RESULT_OK with the text under "result_for_qr_code". In both cases the beep and
     * vibration run first and the activity finishes.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Reports activity to the inactivity timer that onDestroy later shuts down.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        Intent resultIntent = new Intent();
        int resultCode;
        if (StringUtils.isEmpty(resultString)) {
            resultCode = RESULT_CANCELED;
        } else {
            resultIntent.putExtra("result_for_qr_code", resultString);
            resultCode = RESULT_OK;
        }
        setResult(resultCode, resultIntent);
        this.finish();
    }

    @Override
    protected void bindListeners() {
        // 返回键监听
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MipcaActivityCapture.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_capture;
    }

    @Override
    protected void findViews() {
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.titleView.setText(R.string.qr_scan_name);
        headerView.backImage.setImageResource(R.mipmap.back);
        // Starts false, so the first onResume registers the surface callback instead of opening
        // the camera directly.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void initPresenter() {

    }

    public Handler getDecodeHandler() {
        return handler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void refreshViewfinder() {
        viewfinderView.redraw();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * The handler is quit before the driver is closed, and it is nulled so initCamera builds a new
     * one on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!super.checkPermissions(REQUIRED_PERMISSIONS, false)) {
            return;
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that survived a pause will not trigger surfaceCreated again, so the camera is
        // opened here; otherwise surfaceCreated opens it once the surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal turns the beep off for this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Keeps the player built on an earlier resume instead of creating another.
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the driver twice while the surface
        // stays alive.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a fresh surface before opening the camera.
        hasSurface = false;
    }

    private void initBeepSound() {
        // Builds the player at most once. If loading the raw beep throws an IOException, the
        // player is set back to null and later scans only vibrate.
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys control the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {

                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Rewinds after each playback so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds. vibrate is set true on every resume, so this runs on
            // each call of handleDecode.
            vibrator.vibrate(200);
        }
    }
}
