package p;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MatchResponseParser {
    // Codes are 1-based; 0 is not a valid code
    public static com.ralnevio.facesdk.p.f_2 toErrorCode(int code) {
        if (code == 0) {
            throw null;
        }
        // Example: code 2 reaches case 1 and gives FACE_NOT_DETECTED. Codes 5, 7, 8, 9 and 11 or
        // more, and negative codes, fall to PROCESSING_FAILED.
        switch (code - 1) {
            case 0:
                return com.ralnevio.facesdk.p.f_2.IMAGE_EMPTY;
            case 1:
                return com.ralnevio.facesdk.p.f_2.FACE_NOT_DETECTED;
            case 2:
                return com.ralnevio.facesdk.p.f_2.LANDMARKS_NOT_DETECTED;
            case 3:
                return com.ralnevio.facesdk.p.f_2.FACE_ALIGNER_FAILED;
            case 5:
                return com.ralnevio.facesdk.p.f_2.NO_LICENSE;
            case 9:
                return com.ralnevio.facesdk.p.f_2.IMAGES_COUNT_LIMIT_EXCEEDED;
            default:
                return com.ralnevio.facesdk.p.f_2.PROCESSING_FAILED;
        }
    }

    /**
     * Searches every group whose d() equals groupIndex and returns the first box with a matching
     * a(). Returns null when none matches, including for groups that carry an error and have no
     * boxes.
     */
    public static com.ralnevio.facesdk.t.c.c.d_2 findDetection(List<com.ralnevio.facesdk.t.c.c.c_2> detections, int groupIndex, int detectionIndex) {
        Iterator<com.ralnevio.facesdk.t.c.c.c_2> it = detections.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            com.ralnevio.facesdk.t.c.c.c_2 detection = it.next();
            if (detection.d() == groupIndex) {
                for (com.ralnevio.facesdk.t.c.c.d_2 box : detection.b()) {
                    if (box.a() == detectionIndex) {
                        return box;
                    }
                }
            }
        }
    }

    /**
     * Detections and pairwise results are parsed even when response.error is set. Each section
     * parses the body on its own, so a malformed body yields empty lists rather than an exception.
     */
    public static com.ralnevio.facesdk.t.c.c.e_2 parseBody(com.ralnevio.facesdk.u.a request, HttpResponse response) {
        com.ralnevio.facesdk.q.d_2 error;
        String imagesBody = response.body;
        ArrayList<com.ralnevio.facesdk.t.c.c.c_2> detections = new ArrayList<>();
        com.ralnevio.facesdk.t.c.c.d_2 faceBox;
        // Faces detected on each image
        if (imagesBody != null) {
            try {
                JSONObject jsonObject = new JSONObject(imagesBody);
                JSONArray imagesArray = jsonObject.optJSONArray("detections");
                if (imagesArray != null) {
                    for (int imageIndex = 0; imageIndex < imagesArray.length(); imageIndex++) {
                        JSONObject imageObject = imagesArray.optJSONObject(imageIndex);
                        if (imageObject != null) {
                            // optInt gives 0 when imageIndex is missing, which selects the first
                            // request image.
                            int index = imageObject.optInt("imageIndex");
                            int code = imageObject.optInt("status");
                            com.ralnevio.facesdk.t.b source = request.b().get(index);
                            com.ralnevio.facesdk.t.c.c.c_2 detectionGroup = new com.ralnevio.facesdk.t.c.c.c_2(index, source);
                            // A non-zero status gives the group an error and no faces, but the
                            // group is still added.
                            if (code != 0) {
                                com.ralnevio.facesdk.p.f_2 matchError = toErrorCode(ResultCodes.fromServerCode(code));
                                detectionGroup.d = new com.ralnevio.facesdk.q.d_2(matchError);
                            } else {
                                JSONArray metaArray = imageObject.optJSONArray("faces");
                                if (metaArray != null) {
                                    for (int metaIndex = 0; metaIndex < metaArray.length(); metaIndex++) {
                                        JSONObject metaObject = metaArray.optJSONObject(metaIndex);
                                        if (metaObject != null) {
                                            int faceIndex = metaObject.optInt("faceIndex");
                                            Double rotationAngle = null;
                                            // optDouble returns NaN for a missing key. The has
                                            // check keeps an absent angle null instead.
                                            if (metaObject.has("rotationAngle")) {
                                                rotationAngle = metaObject.optDouble("rotationAngle");
                                            }
                                            JSONArray landmarksArray = metaObject.optJSONArray("landmarks");
                                            ArrayList<Point> landmarks = new ArrayList<>();
                                            if (landmarksArray != null) {
                                                for (int landmarkIndex = 0; landmarkIndex < landmarksArray.length(); landmarkIndex++) {
                                                    JSONArray pointArray = landmarksArray.optJSONArray(landmarkIndex);
                                                    // Landmark entries that are not exactly two numbers
                                                    // are dropped.
                                                    if (pointArray != null && pointArray.length() == 2) {
                                                        landmarks.add(new Point(pointArray.optInt(0), pointArray.optInt(1)));
                                                    }
                                                }
                                            }
                                            JSONArray roiArray = metaObject.optJSONArray("roi");
                                            Rect roi = null;
                                            if (roiArray != null && roiArray.length() == 4) {
                                                int left = roiArray.optInt(0);
                                                int top = roiArray.optInt(1);
                                                // The roi is read as left, top, width, height. For
                                                // example, [10, 20, 30, 40] becomes Rect(10, 20, 40,
                                                // 60).
                                                roi = new Rect(left, top, roiArray.optInt(2) + left, roiArray.optInt(3) + top);
                                            }
                                            com.ralnevio.facesdk.t.c.c.d_2 faceBoxTemp = new com.ralnevio.facesdk.t.c.c.d_2(faceIndex, rotationAngle, landmarks, roi);
                                            String thumbnail = metaObject.optString("thumbnail");
                                            // A missing thumbnail yields an empty string and
                                            // leaves the bitmap unset.
                                            if (!thumbnail.isEmpty()) {
                                                byte[] thumbnailBytes = Base64.decode(thumbnail, Base64.NO_WRAP);
                                                faceBoxTemp.e = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                                            }
                                            faceBox = faceBoxTemp;
                                            detectionGroup.c.add(faceBox);
                                        }
                                    }
                                }
                            }
                            detections.add(detectionGroup);
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        // Pairwise comparison results
        String body2 = response.body;
        ArrayList<com.ralnevio.facesdk.t.c.c.b> similarities = new ArrayList<>();
        if (body2 != null) {
            try {
                JSONObject json = new JSONObject(body2);
                JSONArray resultsArray = json.optJSONArray("results");
                if (resultsArray != null) {
                    for (int resultIndex = 0; resultIndex < resultsArray.length(); resultIndex++) {
                        JSONObject resultObject = resultsArray.optJSONObject(resultIndex);
                        if (resultObject != null) {
                            Float similarity = null;
                            // The has checks keep an absent similarity or score null rather than
                            // NaN.
                            if (resultObject.has("similarity")) {
                                similarity = (float) resultObject.optDouble("similarity");
                            }
                            Float score = null;
                            if (resultObject.has("score")) {
                                score = (float) resultObject.optDouble("score");
                            }
                            com.ralnevio.facesdk.t.c.c.b pair = null;
                            try {
                                // getInt throws when any index key is missing. The inner catch
                                // then drops only this pair.
                                int firstIndex = resultObject.getInt("firstIndex");
                                int firstFaceIndex = resultObject.getInt("firstFaceIndex");
                                int secondIndex = resultObject.getInt("secondIndex");
                                int secondFaceIndex = resultObject.getInt("secondFaceIndex");
                                // Pairs that point past the end of the request image list are
                                // dropped.
                                if (firstIndex < request.b().size() && secondIndex < request.b().size()) {
                                    // A face box stays null when its image has no matching face
                                    // entry.
                                    com.ralnevio.facesdk.t.c.c.d_2 firstFaceBox = findDetection(detections, firstIndex, firstFaceIndex);
                                    com.ralnevio.facesdk.t.c.c.d_2 secondFaceBox = findDetection(detections, secondIndex, secondFaceIndex);
                                    com.ralnevio.facesdk.t.b firstSource = request.b().get(firstIndex);
                                    com.ralnevio.facesdk.t.c.c.a firstDetail = new com.ralnevio.facesdk.t.c.c.a(firstIndex, firstSource, firstFaceIndex, firstFaceBox);
                                    com.ralnevio.facesdk.t.b secondSource = request.b().get(secondIndex);
                                    com.ralnevio.facesdk.t.c.c.a secondDetail = new com.ralnevio.facesdk.t.c.c.a(secondIndex, secondSource, secondFaceIndex, secondFaceBox);
                                    com.ralnevio.facesdk.q.d_2 matchError = null;
                                    if (resultObject.has("errorCode")) {
                                        com.ralnevio.facesdk.p.f_2 matchErrorCode = toErrorCode(ResultCodes.fromServerCode(resultObject.optInt("errorCode")));
                                        String errorMessage = resultObject.optString("errorMsg");
                                        matchError = new com.ralnevio.facesdk.q.d_2(matchErrorCode, errorMessage);
                                    }
                                    pair = new com.ralnevio.facesdk.t.c.c.b(firstDetail, secondDetail, matchError, similarity, score);
                                }
                            } catch (JSONException ignored) {
                            }
                            if (pair != null) {
                                similarities.add(pair);
                            }
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        ApiFailure failure = response.error;
        if (failure == null) {
            return new com.ralnevio.facesdk.t.c.c.e_2(detections, similarities, null);
        }
        // After toIndex, failure code 2 uses the code carried by its ResponseError cause. Codes 1
        // and 3 to 7 become API_CALL_FAILED. Any other code yields no error.
        switch (ErrorCodeMapper.toIndex(failure.code)) {
            case 1:
                // This cast requires every code 2 failure reaching here to carry a ResponseError
                // as its cause.
                error = new com.ralnevio.facesdk.q.d_2(toErrorCode(((ResponseError) response.error.cause).code), response.error.getMessage());
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                error = new com.ralnevio.facesdk.q.d_2(com.ralnevio.facesdk.p.f_2.API_CALL_FAILED);
                break;
            default:
                error = null;
                break;
        }

        return new com.ralnevio.facesdk.t.c.c.e_2(detections, similarities, error);
    }

    /**
     * A missing "results" array gives error 11. A non-zero "code" replaces that with its own
     * error. The method returns null only when results is present and code is absent or 0.
     */
    public static ResponseError parseErrorResponse(JSONObject json) {
        ResponseError error = null;

        if (json.optJSONArray("results") == null) {
            error = new ResponseError(11);
        }

        int code = json.optInt("code");
        if (code != 0) {
            error = new ResponseError(ResultCodes.fromServerCode(code));
        }

        return error;
    }
}
