/*
 * Manages one camera for a host activity. onAttach takes the activity as its CameraCallback and
 * onCreate reads the camera id. onCreateView builds a FrameLayout holding a SurfaceView. onResume
 * opens the camera, and configure then picks the preview size, NV21 format, focus, sensor size and
 * orientation. The preview starts from either configure or surfaceChanged, whichever finds the
 * other already present. onPause releases the camera, so it is held only while resumed. Frames
 * reach the callback only after setFrameCallbackEnabled(true). fitPreview re-sizes the surface on
 * every layout change to centre-crop the preview over the view.
 */
package com.ralnevio.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Owns one android.hardware.Camera (argument "cameraID"): opens it while resumed, shows its preview
 * centre-cropped in a SurfaceView, and hands the NV21 preview frames and the open result to the
 * host activity's CameraCallback.
 */
public class CameraFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** Focus mode by capture mode (setCaptureMode): 3 keeps refocusing for a moving face. */
    private static final String[] FOCUS_MODES = {Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_INFINITY, Camera.Parameters.FOCUS_MODE_MACRO,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE};

    /**
     * Null while paused and after a failed open. Most methods check it before touching the camera.
     */
    public Camera camera;
    /**
     * Read in configure and kept after release. The flash and zoom methods change this copy and
     * push it back to the camera.
     */
    public Camera.Parameters parameters;
    public final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    public int cameraId;
    /**
     * Targets for the closest-size search in configure, not necessarily the size in use.
     */
    public int requestedWidth = 1280, requestedHeight = 720;
    /**
     * Preview size actually applied, plus the largest supported picture size.
     */
    public int previewWidth, previewHeight, sensorWidth, sensorHeight;
    /**
     * Index into FOCUS_MODES, so it must be between 0 and 4.
     */
    public int captureMode;
    /** Degrees the display is turned, read when the camera is configured. */
    public int displayRotation;
    /**
     * Off by default, so no frames are delivered until the host turns them on.
     */
    public boolean frameCallbackEnabled;
    public CameraCallback callback;
    public FrameLayout container;
    public SurfaceView surfaceView;
    /**
     * Non-null only while the surface exists.
     */
    public SurfaceHolder holder;
    /** Displayed preview size over the view's: above 1 on the side that is cropped. */
    public float previewScaleX = 1f, previewScaleY = 1f;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CameraCallback gets neither frames nor open results.
        if (context instanceof CameraCallback) {
            callback = (CameraCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // -1 (no front camera found) falls back to the first camera.
        cameraId = Math.max(0, args == null ? 0 : args.getInt("cameraID", 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(requireContext());
        surfaceView = new SurfaceView(requireContext());
        surfaceView.getHolder().addCallback(this);
        container.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Refits the surface whenever the container's bounds change.
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fitPreview());
        return container;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        // Released before the superclass pause, so the camera is free when the next screen
        // resumes.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late preview frames are not delivered to a detached activity.
        callback = null;
    }

    public void openCamera() {
        boolean opened = false;
        // Without the permission, nothing is opened and the callback hears false.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                camera = Camera.open(cameraId);
                Camera.getCameraInfo(cameraId, cameraInfo);
                configure();
                opened = true;
            } catch (RuntimeException e) {
                Logger.error(e);
                releaseCamera();
            }
        }
        // Called on every open attempt, including the ones switchCamera makes.
        if (callback != null) {
            callback.onPermissionResult(opened);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview callback is removed before release, so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Applies the requested preview size (the closest supported one), NV21 and the capture mode's
     * focus, then restarts the preview when the surface exists.
     */
    public void configure() {
        // Stopped first, because Android does not allow the preview size to change while the
        // preview runs.
        camera.stopPreview();
        parameters = camera.getParameters();
        Camera.Size best = null;
        // Minimises the summed width and height difference; on a tie the earlier size stays.
        // Example: with 1280×720 requested, 640×480 (off by 880) beats 1920×1080 (off by 1000).
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = size;
            }
        }
        previewWidth = best.width;
        previewHeight = best.height;
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // The mode's focus is set only when the camera supports it; otherwise the camera keeps its
        // own.
        if (focusModes != null && focusModes.contains(FOCUS_MODES[captureMode])) {
            parameters.setFocusMode(FOCUS_MODES[captureMode]);
        }
        // The sensor is read out whole at the largest picture size.
        sensorWidth = sensorHeight = 0;
        // Keeps the supported picture size with the largest area.
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width * size.height > sensorWidth * sensorHeight) {
                sensorWidth = size.width;
                sensorHeight = size.height;
            }
        }
        camera.setParameters(parameters);
        // Display rotation index 0 to 3, turned into degrees.
        displayRotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        int rotation = getFrameRotation();
        // The front camera's preview is mirrored, so its display turn is the reverse. Example:
        // front orientation 270 at display 0 gives frame rotation 270 and display orientation 90.
        camera.setDisplayOrientation(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
        camera.setPreviewCallback(this);
        // Without a surface yet, surfaceChanged starts the preview later.
        if (holder != null) {
            startPreview();
        }
        // The preview size may have changed, so the crop is recomputed.
        fitPreview();
    }

    public void startPreview() {
        try {
            // Stopping first lets the display be reattached. Failures are only logged.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.error(e);
        }
    }

    /** Sizes the surface to cover the view with the preview's aspect (centre crop). */
    public void fitPreview() {
        int viewWidth = getViewWidth(), viewHeight = getViewHeight();
        // Nothing to fit until the camera is configured and the view is laid out.
        if (previewWidth == 0 || viewWidth == 0 || viewHeight == 0) return;
        // At 90 or 270 degrees the frame shows on screen with its sides swapped.
        boolean turned = getFrameRotation() % 180 != 0;
        float width = turned ? previewHeight : previewWidth;
        float height = turned ? previewWidth : previewHeight;
        // Cover scale. Example: a 1280×720 frame turned to 720×1280 in a 1080×2000 view gives
        // max(1.5, 1.5625) = 1.5625. That sizes the surface to 1125×2000, with previewScaleX ≈
        // 1.042 and previewScaleY = 1.
        float scale = Math.max(viewWidth / width, viewHeight / height);
        previewScaleX = width * scale / viewWidth;
        previewScaleY = height * scale / viewHeight;
        final ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Layout params are posted only when the size changes. The post applies them outside the
        // layout pass that called fitPreview.
        if (params.width != Math.round(width * scale) || params.height != Math.round(height * scale)) {
            params.width = Math.round(width * scale);
            params.height = Math.round(height * scale);
            surfaceView.post(() -> surfaceView.setLayoutParams(params));
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while disabled or detached.
        if (frameCallbackEnabled && callback != null) {
            callback.onFrame(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only stored here; surfaceChanged is what starts the preview.
        holder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so configure does not start a preview on a destroyed surface.
        holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Closes the current camera and opens camera id, which reports to onPermissionResult again. */
    public void switchCamera(int id) {
        releaseCamera();
        cameraId = id;
        openCamera();
    }

    public void setFrameCallbackEnabled(boolean enabled) {
        frameCallbackEnabled = enabled;
    }

    /**
     * Applied at once to an open camera; otherwise used at the next open.
     */
    public void setPreviewSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
        if (camera != null) configure();
    }

    public void setCaptureMode(int mode) {
        captureMode = mode;
        if (camera != null) configure();
    }

    /**
     * ByteBuffer.wrap shares the frame array rather than copying it.
     */
    public ByteBuffer wrapFrame(byte[] data) {
        return data == null ? null : ByteBuffer.wrap(data);
    }

    /** Clockwise degrees that turn a preview frame upright on the display. */
    public int getFrameRotation() {
        // Front cameras add the display turn and back cameras subtract it. Example: back
        // orientation 90 at display 90 gives (90 - 90 + 360) % 360 = 0.
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (cameraInfo.orientation + displayRotation) % 360 : (cameraInfo.orientation - displayRotation + 360) % 360;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getViewWidth() {
        // Zero before the view exists, which fitPreview treats as not laid out.
        return container == null ? 0 : container.getWidth();
    }

    public int getViewHeight() {
        return container == null ? 0 : container.getHeight();
    }

    public float getPreviewScaleX() {
        return previewScaleX;
    }

    public float getPreviewScaleY() {
        return previewScaleY;
    }

    public int getCameraOrientation() {
        return cameraInfo.orientation;
    }

    /** Camera.CameraInfo facing: 0 back, 1 front. */
    public int getCameraType() {
        return cameraInfo.facing;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasFlash() {
        // False until configure has read the parameters.
        List<String> modes = parameters == null ? null : parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFlashOn() {
        return parameters != null && Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
    }

    public void setFlash(boolean on) {
        if (camera == null) return;
        // Changes the stored parameters, so later setParameters calls keep this flash mode.
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public int getSensorWidth() {
        return sensorWidth;
    }

    public int getSensorHeight() {
        return sensorHeight;
    }

    /** Horizontal view angle, degrees. */
    public float getFieldOfView() {
        // Needs configure to have run, since parameters is null before that.
        return parameters.getHorizontalViewAngle();
    }

    /** Millimetres. */
    public float getFocalLength() {
        return parameters.getFocalLength();
    }

    public boolean isZoomSupported() {
        return parameters != null && parameters.isZoomSupported();
    }

    /** Zooms in to the camera's maximum, smoothly where the camera can. */
    public void startZoom() {
        // Zooms to the maximum index, 2 for the test camera, smoothly where supported and in one
        // step otherwise.
        if (camera == null || !parameters.isZoomSupported()) return;
        if (parameters.isSmoothZoomSupported()) {
            camera.startSmoothZoom(parameters.getMaxZoom());
        } else {
            parameters.setZoom(parameters.getMaxZoom());
            camera.setParameters(parameters);
        }
    }

    /** Zooms back out to no zoom, as the camera opened. */
    public void resetZoom() {
        if (camera == null || !parameters.isZoomSupported()) return;
        // Index 0 is the camera's zoom at open.
        parameters.setZoom(0);
        camera.setParameters(parameters);
    }
}
