package p;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MatchJsonEncoder {
    public final com.ralnevio.facesdk.u.a request;

    public MatchJsonEncoder(com.ralnevio.facesdk.u.a request) {
        this.request = request;
    }

    /**
     * Builds the match request body. Any exception while building ends in an API_CALL_FAILED
     * exception, never a null return.
     */
    public static String toJson(com.ralnevio.facesdk.u.a request) throws com.ralnevio.facesdk.q.d_2 {
        MatchJsonEncoder requestData = new MatchJsonEncoder(request);
        String payload = null;

        try {
            JSONObject json = new JSONObject();
            JSONArray imagesJson = new JSONArray();

            List<com.ralnevio.facesdk.t.b> images = request.b();
            JSONObject metaJson = request.a();
            float threshold = request.c();

            if (images != null) {
                // The index counts only non-null images, in list order.
                int index = 0;
                JSONObject imageJson;

                for (com.ralnevio.facesdk.t.b image : images) {
                    if (image == null) {
                        continue;
                    }

                    Object age = metaJson != null ? metaJson.opt("age") : null;
                    Object ageAtIssue = metaJson != null ? metaJson.opt("ageAtIssue") : null;
                    // RFID and PRINTED images take ageAtIssue from the metadata, and other images
                    // take age. When that key is absent, no age is written.
                    Object param = image.d() == com.ralnevio.facesdk.p.b.RFID || image.d() == com.ralnevio.facesdk.p.b.PRINTED ?
                            (ageAtIssue != null ? ageAtIssue : null) :
                            (age != null ? age : null);

                    imageJson = new JSONObject();
                    try {
                        imageJson.put("format", ".JPG");
                        imageJson.put("type", image.d().g);
                        imageJson.put("detectAll", image.e());
                        imageJson.put("data", image.a());
                    } catch (Exception e) {
                        com.ralnevio.common.i.f_2.a(e);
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

            // The thumbnails key is sent only when requested, never as false.
            if (requestData.request.d()) {
                json.put("thumbnails", true);
            }

            json.put("similarityThreshold", threshold);

            if (metaJson != null) {
                // The whole metadata object is also sent, alongside any per-image age.
                json.put("metadata", metaJson);
            }

            payload = json.toString();
        } catch (Exception e) {
            com.ralnevio.common.i.f_2.a(e);
        }

        if (payload != null) {
            return payload;
        }

        throw new com.ralnevio.facesdk.q.d_2(com.ralnevio.facesdk.p.f_2.API_CALL_FAILED);
    }
}
