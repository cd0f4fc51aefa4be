/*
 * Builds the JSON request body for a face-matching call from a SessionConfig. It writes one entry
 * per non-null candidate image with its type, detectAll flag, base64 data, a running index and an
 * optional age, plus the similarity threshold, an optional thumbnails flag and the config's
 * metadata. Any exception while building is logged, and the method then throws a
 * MatchFacesException with API_CALL_FAILED instead of returning a string.
 */
package p;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.analysis.MatchFacesException;
import com.ralnevio.facesdk.capture.FaceSample;
import com.ralnevio.facesdk.codes.CaptureSource;
import com.ralnevio.facesdk.codes.MatchFacesError;
import com.ralnevio.facesdk.config.SessionConfig;

public final class MatchJsonEncoder {
    public static String toJson(SessionConfig request) throws MatchFacesException {
        String payload = null;

        try {
            JSONObject json = new JSONObject();
            JSONArray imagesJson = new JSONArray();

            List<FaceSample> images = request.getCandidates();
            JSONObject metaJson = request.getJson();
            float threshold = request.getThreshold();

            if (images != null) {
                // index counts only the images that are written, so skipped null entries leave no
                // gap: candidates [a, null, b] get indexes 0 and 1.
                int index = 0;
                JSONObject imageJson;

                for (FaceSample image : images) {
                    if (image == null) {
                        continue;
                    }

                    Object age = metaJson != null ? metaJson.opt("age") : null;
                    Object ageAtIssue = metaJson != null ? metaJson.opt("ageAtIssue") : null;
                    // RFID and PRINTED images take ageAtIssue from the metadata and every other
                    // type takes age; opt returns null for a missing key, and the age field is
                    // then left out.
                    Object param = image.getType() == CaptureSource.RFID || image.getType() == CaptureSource.PRINTED ?
                            ageAtIssue : age;

                    imageJson = new JSONObject();
                    try {
                        imageJson.put("format", ".JPG");
                        imageJson.put("type", image.getType().value);
                        imageJson.put("detectAll", image.isAccepted());
                        imageJson.put("data", image.toBase64());
                    } catch (Exception e) {
                        Logger.error(e);
                        imageJson = null;
                    }

                    imageJson.put("index", index++);
                    if (param != null) {
                        imageJson.put("age", param);
                    }

                    imagesJson.put(imageJson);
                }
            }

            json.put("images", imagesJson);

            // The thumbnails key is written only when the config is enabled, never as false.
            if (request.isEnabled()) {
                json.put("thumbnails", true);
            }

            json.put("similarityThreshold", threshold);

            if (metaJson != null) {
                json.put("metadata", metaJson);
            }

            payload = json.toString();
        } catch (Exception e) {
            Logger.error(e);
        }

        // payload is still null when anything above threw.
        if (payload != null) {
            return payload;
        }

        throw new MatchFacesException(MatchFacesError.API_CALL_FAILED);
    }
}
