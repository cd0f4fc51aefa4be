/*
 * Starts a camera capture flow through the camera-permissions activity and uses busy to record
 * whether one is running. launchActivity passes the options, the activity class to open and the
 * service URL as intent extras, then sets busy. onActivityClosed and stopActivity clear it;
 * stopActivity also broadcasts a finish action limited to the app's own package.
 */
package app.liveness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.facesdk.callbacks.ProcessCallback;
import com.ralnevio.facesdk.callbacks.StatusCallback;
import com.ralnevio.facesdk.options.OptionsBase;

public abstract class LivenessLauncher {
    public static final String DEFAULT_SERVICE_URL = "https://faceapi.service.example";

    public String serviceUrl = DEFAULT_SERVICE_URL;
    /**
     * Set only after startActivity returns, so a launch that throws leaves it unchanged.
     */
    public boolean busy;
    public ProcessCallback faceCallback;
    public StatusCallback livenessCallback;

    /**
     * A capture activity closed by the user: the manager is free for a new start.
     */
    public void onActivityClosed(Activity activity) {
        this.busy = false;
    }

    /**
     * Clears busy before the broadcast is sent.
     */
    public void stopActivity(Context context) {
        this.busy = false;
        Intent intent = new Intent("finishActivity");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void launchActivity(Context context, OptionsBase configuration, Class<?> activityClass) {
        Intent intent = new Intent(context, CameraPermissionsActivity.class);
        intent.putExtra("configuration", configuration);
        intent.putExtra("camActivityType", activityClass);
        // Liveness is recorded only when the default service is used
        intent.putExtra("DoRecordLiveness", this.serviceUrl.equals(DEFAULT_SERVICE_URL));
        intent.putExtra("serviceUrl", this.serviceUrl);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        this.busy = true;
    }
}
