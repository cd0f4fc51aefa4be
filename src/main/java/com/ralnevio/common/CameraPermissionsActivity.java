/*
 * Sits between the SDK and a capture screen. It checks the CAMERA permission and asks for it when
 * it is missing. Either way it then starts the capture activity named in its intent, telling it
 * the answer, and finishes itself.
 */
package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the CAMERA permission when needed, then starts the capture activity named by the
 * "camActivityType" extra with all its extras plus "PermissionGranted" and "AnyCameraAvailable".
 */
public class CameraPermissionsActivity extends Activity {
    /**
     * Only a permission result carrying this request code starts the capture.
     */
    public static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCapture(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST) {
            // An empty result, as when the request is interrupted, counts as denied.
            startCapture(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void startCapture(boolean granted) {
        // The extra must hold an activity Class. Copying every extra forwards camActivityType as
        // well.
        Intent intent = new Intent(this, (Class<?>) getIntent().getSerializableExtra("camActivityType"));
        intent.putExtras(getIntent());
        intent.putExtra("PermissionGranted", granted);
        intent.putExtra("AnyCameraAvailable", Camera.getNumberOfCameras() > 0);
        startActivity(intent);
        // Finished so that going back from the capture screen does not return here.
        finish();
    }
}
