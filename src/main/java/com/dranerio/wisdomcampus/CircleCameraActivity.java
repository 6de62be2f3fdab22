/*
 * Opens the front camera, falling back to camera 0, and attaches its preview once the
 * SurfaceView's surface exists. On a button tap it takes a JPEG, writes it to a timestamped file
 * in app-private storage, and finishes with the absolute path under "file_path". If the write
 * fails, it finishes with RESULT_CANCELED and no data. The camera is opened in onCreate and
 * released in onDestroy, while the preview starts and stops with the surface callbacks.
 */
package com.dranerio.wisdomcampus;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranerio.wisdomcampus.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 人脸拍照：预览相机，点击拍照后保存照片，以 file_path 返回照片路径
 */
public class CircleCameraActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CircleCameraActivity";
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_camera);
        SurfaceView preview = findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        // Opened before the surface exists, so camera is already set when surfaceCreated attaches
        // the preview.
        camera = Camera.open(findFrontCamera());
        // Shutter and raw callbacks are null; the third callback receives the JPEG bytes.
        findViewById(R.id.take_photo_btn).setOnClickListener(v -> camera.takePicture(null, null, (data, cam) -> savePhoto(data)));
    }

    /**
     * Returns the index of the first front-facing camera. For example, cameras [back, front] give
     * 1, and a device with only a back camera gives 0.
     */
    private int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private void savePhoto(byte[] data) {
        // The millisecond timestamp keeps the names of successive captures distinct, in the form
        // face_<millis>.jpg.
        File file = new File(getFilesDir(), "face_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LogUtil.w(TAG, "save photo failed", e);
            // On a failed write the caller gets RESULT_CANCELED with no intent, so it must not
            // expect "file_path" in that case.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("file_path", file.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // setPreviewDisplay must come before startPreview. An IOException is only logged,
            // which leaves the screen without a preview while the shutter button still works.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.w(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops with the surface; the camera stays open until onDestroy releases
        // it.
        camera.stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.release();
    }
}
