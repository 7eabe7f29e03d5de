/*
 * Owns one Camera: openDriver opens it and starts the preview, requestPreviewFrame asks for one
 * frame at a time, and closeDriver stops and releases it. Every method holds the object lock, so
 * open, close and frame requests see a consistent camera and resolution.
 */
package com.taltetro.tdhelper.scan;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理: opens the back camera onto a preview surface and hands preview frames to the
 * decoder.
 */
public class CameraManager {

    private final Application context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Application context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the camera and starts its preview on the holder; IOException when there is none. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while a camera is held does nothing.
        if (camera != null)
            return;
        if (Camera.getNumberOfCameras() == 0)
            throw new IOException("No camera");
        Camera theCamera = Camera.open();
        if (theCamera == null)
            throw new IOException("Camera could not be opened");
        try {
            theCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Released on failure so the camera is not left held when the surface cannot be used.
            theCamera.release();
            throw e;
        }
        // This turns only the on-screen preview; frames still arrive in sensor orientation, so the
        // decoder rotates them itself.
        theCamera.setDisplayOrientation(90);
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        cameraResolution = size == null ? new Point(0, 0) : new Point(size.width, size.height);
        camera = theCamera;
        theCamera.startPreview();
        previewing = true;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            if (previewing)
                camera.stopPreview();
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    public synchronized Point getCameraResolution() {
        return cameraResolution;
    }

    /** The next preview frame goes to handler as message what, with the frame as obj. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers a single frame, so each frame must be asked for again;
            // with the camera closed nothing is asked for and the scan loop stops.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    Point res = cameraResolution;
                    if (handler != null && res != null)
                        handler.obtainMessage(what, res.x, res.y, data).sendToTarget();
                }
            });
        }
    }
}
