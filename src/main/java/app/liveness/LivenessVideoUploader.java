package app.liveness;

import android.content.Intent;

import analysis.ServiceError;

import com.ralnevio.facesdk.m_2;
import com.ralnevio.facesdk.service.f_2;
import com.ralnevio.facesdk.service.k_2;
import com.ralnevio.facesdk.service.l_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class LivenessVideoUploader implements com.ralnevio.common.j.a.c_2 {
    public final m_2 activity;
    public final int flags;

    public LivenessVideoUploader(m_2 activity, int flags) {
        this.activity = activity;
        this.flags = flags;
    }

    @Override
    public void a(int code, final String videoPath) {
        final File videoFile = new File(videoPath);
        // A missing file makes this a no-op: nothing uploads.
        if(videoFile.exists()) {
            Intent intent = this.activity.getIntent();
            // The stored service URL is used only when the activity has no intent; otherwise the
            // intent's extra replaces it.
            String serviceUrl = com.ralnevio.facesdk.e_2.c().a_4;
            if(intent != null) {
                serviceUrl = intent.getStringExtra("serviceUrl");
            }

            l_2.a builder = new l_2.a(serviceUrl);
            WeakReference<com.ralnevio.facesdk.s.a> configurerReference = com.ralnevio.facesdk.e_2.c().g;
            // The configurer is attached only if its weak reference is still set.
            if(configurerReference != null) {
                builder.b = configurerReference.get();
            }

            l_2 uploadService = new l_2(builder);
            // Both values are read here on the calling thread and captured before the upload
            // thread starts.
            final int flagState = m_2.v(this.activity).w();
            final boolean cft = m_2.y(this.activity).y();
            f_2.a requestParams = new f_2.a() {
                @Override
                public String a() {
                	return LivenessVideoUploader.this.activity.y;
                }

                @Override
                public void a(ServiceError serviceError) {
                    // The local video is deleted when the service reports back, whatever the
                    // result.
                    videoFile.delete();
                }

                @Override
                public boolean b() {
                    return false;
                }

                @Override
                public int c() {
                    // Passes through the flags given to this uploader's constructor.
                    return LivenessVideoUploader.this.flags;
                }
            };
            com.ralnevio.common.i.f_2.b("Start uploading liveness video with flag state: " + flagState);
            // Runs on its own executor so this callback returns without waiting for the upload.
            Executors.newSingleThreadExecutor().execute(new k_2(uploadService, videoPath, flagState, cft, requestParams));
        }
    }
}
