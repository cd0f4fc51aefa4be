/*
 * Turns the reply of a face-matching call into a FaceScan made of per-image face detections,
 * pairwise comparison results and an optional error. parseBody reads the same body twice. First it
 * reads the detections array into FaceGroup objects with FaceRegion boxes. Then it reads the
 * results array into FacePair objects whose two sides are looked up among those groups with
 * findDetection, so the detection pass must run first. Server codes go through
 * ResultCodes.fromServerCode and toErrorCode to become MatchFacesError values, and the ApiFailure
 * in the response decides the final error.
 */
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

import com.ralnevio.facesdk.analysis.MatchFacesException;
import com.ralnevio.facesdk.capture.FaceSample;
import com.ralnevio.facesdk.capture.result.detail.FaceDetail;
import com.ralnevio.facesdk.capture.result.detail.FaceGroup;
import com.ralnevio.facesdk.capture.result.detail.FacePair;
import com.ralnevio.facesdk.capture.result.detail.FaceRegion;
import com.ralnevio.facesdk.capture.result.detail.FaceScan;
import com.ralnevio.facesdk.codes.MatchFacesError;
import com.ralnevio.facesdk.config.SessionConfig;

public final class MatchResponseParser {
    // Codes are 1-based; 0 is not a valid code
    public static MatchFacesError toErrorCode(int code) {
        if (code == 0) {
            throw null;
        }
        // The switch is on code minus one: 1 gives IMAGE_EMPTY, 2 FACE_NOT_DETECTED, 3
        // LANDMARKS_NOT_DETECTED, 4 FACE_ALIGNER_FAILED, 6 NO_LICENSE and 10
        // IMAGES_COUNT_LIMIT_EXCEEDED; 5, 7, 8, 9 and any other value give PROCESSING_FAILED.
        switch (code - 1) {
            case 0:
                return MatchFacesError.IMAGE_EMPTY;
            case 1:
                return MatchFacesError.FACE_NOT_DETECTED;
            case 2:
                return MatchFacesError.LANDMARKS_NOT_DETECTED;
            case 3:
                return MatchFacesError.FACE_ALIGNER_FAILED;
            case 5:
                return MatchFacesError.NO_LICENSE;
            case 9:
                return MatchFacesError.IMAGES_COUNT_LIMIT_EXCEEDED;
            default:
                return MatchFacesError.PROCESSING_FAILED;
        }
    }

    /**
     * Searches every group whose getIndex() equals groupIndex and returns the first box with a
     * matching getIndex(). Returns null when none matches, including for groups that carry an
     * error and have no boxes.
     */
    public static FaceRegion findDetection(List<FaceGroup> detections, int groupIndex, int detectionIndex) {
        Iterator<FaceGroup> it = detections.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            FaceGroup detection = it.next();
            if (detection.getIndex() == groupIndex) {
                for (FaceRegion box : detection.getBoxes()) {
                    if (box.getIndex() == detectionIndex) {
                        return box;
                    }
                }
            }
        }
    }

    public static FaceScan parseBody(SessionConfig request, HttpResponse response) {
        MatchFacesException error;
        String imagesBody = response.body;
        // Filled by the first pass and searched by findDetection in the second.
        ArrayList<FaceGroup> detections = new ArrayList<>();
        FaceRegion faceBox;
        // Faces detected on each image
        if (imagesBody != null) {
            try {
                // A body that is not a JSON object leaves detections empty; the opt reads below
                // return defaults instead of throwing.
                JSONObject jsonObject = new JSONObject(imagesBody);
                JSONArray imagesArray = jsonObject.optJSONArray("detections");
                if (imagesArray != null) {
                    for (int imageIndex = 0; imageIndex < imagesArray.length(); imageIndex++) {
                        JSONObject imageObject = imagesArray.optJSONObject(imageIndex);
                        if (imageObject != null) {
                            // A missing imageIndex reads as 0, and a missing status reads as 0,
                            // which counts as success.
                            int index = imageObject.optInt("imageIndex");
                            int code = imageObject.optInt("status");
                            // The server's imageIndex selects which candidate of the request this
                            // group belongs to.
                            FaceSample source = request.getCandidates().get(index);
                            FaceGroup detectionGroup = new FaceGroup(index, source);
                            // A non-zero status stores the mapped error in metrics and leaves the
                            // group without boxes.
                            if (code != 0) {
                                MatchFacesError matchError = toErrorCode(ResultCodes.fromServerCode(code));
                                detectionGroup.metrics = new MatchFacesException(matchError);
                            } else {
                                JSONArray metaArray = imageObject.optJSONArray("faces");
                                if (metaArray != null) {
                                    for (int metaIndex = 0; metaIndex < metaArray.length(); metaIndex++) {
                                        JSONObject metaObject = metaArray.optJSONObject(metaIndex);
                                        if (metaObject != null) {
                                            int faceIndex = metaObject.optInt("faceIndex");
                                            Double rotationAngle = null;
                                            // rotationAngle stays null when the key is absent, so
                                            // a missing angle is told apart from 0.
                                            if (metaObject.has("rotationAngle")) {
                                                rotationAngle = metaObject.optDouble("rotationAngle");
                                            }
                                            JSONArray landmarksArray = metaObject.optJSONArray("landmarks");
                                            ArrayList<Point> landmarks = new ArrayList<>();
                                            if (landmarksArray != null) {
                                                for (int landmarkIndex = 0; landmarkIndex < landmarksArray.length(); landmarkIndex++) {
                                                    JSONArray pointArray = landmarksArray.optJSONArray(landmarkIndex);
                                                    // Landmark entries that are not two-element arrays
                                                    // are skipped.
                                                    if (pointArray != null && pointArray.length() == 2) {
                                                        landmarks.add(new Point(pointArray.optInt(0), pointArray.optInt(1)));
                                                    }
                                                }
                                            }
                                            JSONArray roiArray = metaObject.optJSONArray("roi");
                                            Rect roi = null;
                                            // roi arrives as left, top, width and height, while
                                            // Rect takes right and bottom, so [10, 20, 30, 40]
                                            // gives Rect(10, 20, 40, 60); any other length leaves
                                            // roi null.
                                            if (roiArray != null && roiArray.length() == 4) {
                                                int left = roiArray.optInt(0);
                                                int top = roiArray.optInt(1);
                                                roi = new Rect(left, top, roiArray.optInt(2) + left, roiArray.optInt(3) + top);
                                            }
                                            FaceRegion faceBoxTemp = new FaceRegion(faceIndex, rotationAngle, landmarks, roi);
                                            // optString yields an empty string when the key is
                                            // missing, and crop is then left unset.
                                            String thumbnail = metaObject.optString("thumbnail");
                                            if (!thumbnail.isEmpty()) {
                                                byte[] thumbnailBytes = Base64.decode(thumbnail, Base64.NO_WRAP);
                                                faceBoxTemp.crop = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                                            }
                                            faceBox = faceBoxTemp;
                                            detectionGroup.boxes.add(faceBox);
                                        }
                                    }
                                }
                            }
                            // Groups are added even when they carry an error, so findDetection
                            // still finds them, but with no boxes.
                            detections.add(detectionGroup);
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        // Pairwise comparison results
        String body2 = response.body;
        ArrayList<FacePair> similarities = new ArrayList<>();
        if (body2 != null) {
            try {
                JSONObject json = new JSONObject(body2);
                JSONArray resultsArray = json.optJSONArray("results");
                if (resultsArray != null) {
                    for (int resultIndex = 0; resultIndex < resultsArray.length(); resultIndex++) {
                        JSONObject resultObject = resultsArray.optJSONObject(resultIndex);
                        if (resultObject != null) {
                            Float similarity = null;
                            // similarity and score stay null when their keys are absent.
                            if (resultObject.has("similarity")) {
                                similarity = (float) resultObject.optDouble("similarity");
                            }
                            Float score = null;
                            if (resultObject.has("score")) {
                                score = (float) resultObject.optDouble("score");
                            }
                            FacePair pair = null;
                            try {
                                // getInt throws when any of the four indexes is missing or not a
                                // number, and the inner catch then drops only this result.
                                int firstIndex = resultObject.getInt("firstIndex");
                                int firstFaceIndex = resultObject.getInt("firstFaceIndex");
                                int secondIndex = resultObject.getInt("secondIndex");
                                int secondFaceIndex = resultObject.getInt("secondFaceIndex");
                                // A result whose image index is at or beyond the candidate count
                                // is dropped.
                                if (firstIndex < request.getCandidates().size() && secondIndex < request.getCandidates().size()) {
                                    // Either box can be null, for example when that image's group
                                    // carried an error or has no face with that index.
                                    FaceRegion firstFaceBox = findDetection(detections, firstIndex, firstFaceIndex);
                                    FaceRegion secondFaceBox = findDetection(detections, secondIndex, secondFaceIndex);
                                    FaceSample firstSource = request.getCandidates().get(firstIndex);
                                    FaceDetail firstDetail = new FaceDetail(firstIndex, firstSource, firstFaceIndex, firstFaceBox);
                                    FaceSample secondSource = request.getCandidates().get(secondIndex);
                                    FaceDetail secondDetail = new FaceDetail(secondIndex, secondSource, secondFaceIndex, secondFaceBox);
                                    MatchFacesException matchError = null;
                                    // A per-pair error is mapped like a status code, with the
                                    // server's errorMsg as its message.
                                    if (resultObject.has("errorCode")) {
                                        MatchFacesError matchErrorCode = toErrorCode(ResultCodes.fromServerCode(resultObject.optInt("errorCode")));
                                        String errorMessage = resultObject.optString("errorMsg");
                                        matchError = new MatchFacesException(matchErrorCode, errorMessage);
                                    }
                                    pair = new FacePair(firstDetail, secondDetail, matchError, similarity, score);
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
            // Without a failure the scan carries no error.
            return new FaceScan(detections, similarities, null);
        }
        // toIndex makes the code 0-based. Code 2, from parseError, casts cause to ResponseError
        // and maps its code with the failure's message. Codes 1 and 3 to 7 give API_CALL_FAILED,
        // and any other code gives a null error.
        switch (ErrorCodeMapper.toIndex(failure.code)) {
            case 1:
                error = new MatchFacesException(toErrorCode(((ResponseError) response.error.cause).code), response.error.getMessage());
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                error = new MatchFacesException(MatchFacesError.API_CALL_FAILED);
                break;
            default:
                error = null;
                break;
        }

        // Detections and similarities parsed above are returned even when an error is set.
        return new FaceScan(detections, similarities, error);
    }

    public static ResponseError parseErrorResponse(JSONObject json) {
        ResponseError error = null;

        // A reply without a results array starts as ResponseError(11).
        if (json.optJSONArray("results") == null) {
            error = new ResponseError(11);
        }

        int code = json.optInt("code");
        // A non-zero code replaces that with the mapped server code; with results present and the
        // code 0 or absent, null is returned.
        if (code != 0) {
            error = new ResponseError(ResultCodes.fromServerCode(code));
        }

        return error;
    }
}
