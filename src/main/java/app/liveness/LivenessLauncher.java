package app.liveness;

import android.content.Context;
import android.content.Intent;

import com.ralnevio.common.CameraPermissionsActivity;

public abstract class LivenessLauncher {
    public String baseUrl = "https://faceapi.regulaforensics.com";
    public boolean launched;
    public com.ralnevio.facesdk.n.a resultListener;
    public com.ralnevio.facesdk.n.b errorListener;

    public void sendFinishBroadcast(Context context) {
        // Cleared before broadcasting, so state is reset even if no receiver reacts.
        this.launched = false;
        Intent intent = new Intent("finishActivity");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void startCamera(Context context, com.ralnevio.facesdk.o.b configuration, Class<?> activityClass) {
        Intent intent = new Intent(context, CameraPermissionsActivity.class);
        intent.putExtra("configuration", configuration);
        intent.putExtra("camActivityType", activityClass);
        // Liveness is recorded only when the default service is used
        intent.putExtra("DoRecordLiveness", this.baseUrl.equals("https://faceapi.regulaforensics.com"));
        intent.putExtra("serviceUrl", this.baseUrl);
        // setFlags replaces any flags already on the intent.
        intent.setFlags(268435456);
        context.startActivity(intent);
        // Set only after startActivity returns without throwing.
        this.launched = true;
    }
}
