/*
 * Uploads one recorded liveness video file, tagged with the reason the recording ended, then
 * deletes the file. run reads the whole file into memory and posts it as video/mp4 to
 * /api/liveness, with tag, session id and try id in the query string. It logs the response and
 * does nothing at all if the file is missing.
 */
package com.ralnevio.facesdk.service;

import com.ralnevio.common.utils.FileUtils;
import com.ralnevio.common.log.Logger;
import p.HttpResponse;

import java.io.File;
import java.util.Collections;

public class VideoUploadTask implements Runnable {
    public final VideoUploadService service;
    public final String path;
    public final int reason;
    public final boolean rawTag;
    public final ServiceContract.RequestParams params;

    public VideoUploadTask(VideoUploadService service, String videoPath, int reason, boolean rawTag, ServiceContract.RequestParams params) {
        this.service = service;
        this.path = videoPath;
        this.reason = reason;
        this.rawTag = rawTag;
        this.params = params;
    }

    @Override
    public void run() {
        final File f = new File(path);
        if (!f.exists())
            return;

        String tag;

        // Reason codes 0-3 map to fixed tags; any other value becomes "unknown".
        switch (reason) {
            case 0:
                tag = "default";
                break;
            case 1:
                tag = "aborted";
                break;
            case 2:
                tag = "timeout";
                break;
            case 3:
                tag = "inactive";
                break;
            default:
                tag = "unknown";
        }

        // Unless rawTag is set, the tag gets a prefix, so reason 2 becomes liveness_timeout.
        if (!rawTag) {
            tag = "liveness_" + tag;
        }

        String url = String.format("%s%s?tag=%s&id=%s&try_id=%s", service.baseUrl, "/api/liveness", tag, params.getSessionId(), params.getTryId());

        // The whole file is loaded into one byte array before sending.
        HttpResponse response = service.sendRequest(url, Collections.singletonMap("Content-Type", "video/mp4"), FileUtils.readBytes(path));

        Logger.debug(String.format("Liveness video has been uploaded, response: %s | error: %s", response.body,
                response.error != null ? response.error.getMessage() : "null"));

        // The file is deleted whether or not the upload succeeded; the response is only logged.
        f.delete();
    }
}
