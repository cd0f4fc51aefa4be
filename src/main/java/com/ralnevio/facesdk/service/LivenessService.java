/*
 * Sends a pair of frames to the liveness endpoint and turns the reply into a LivenessResult.
 * process scales and JPEG-encodes both bitmaps, finds face landmarks in each, and gathers device
 * metadata into a JSON query. It then packs the two images and the JSON into one length-prefixed
 * buffer, XORs it with a repeating key and posts it through the inherited sendRequest. A reply
 * without error is read for results.livenessStatus; an error reply is mapped through
 * ErrorCodeMapper into a FaceCaptureException. parseError and checkFailure are the hooks the base
 * class uses to read error bodies.
 */
package com.ralnevio.facesdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.ralnevio.common.log.Logger;
import com.ralnevio.facesdk.FaceSdkManager;
import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.analysis.FaceCaptureException;
import com.ralnevio.facesdk.analysis.LivenessException;
import com.ralnevio.facesdk.codes.FaceCaptureError;
import com.ralnevio.facesdk.codes.LivenessError;
import com.ralnevio.facesdk.codes.ProcessStatus;
import com.ralnevio.facesdk.connection.RequestConfigurer;

import app.face.FaceDetector;
import app.face.FaceDetectorFactory;
import p.ApiFailure;
import p.ErrorCodeMapper;
import p.HttpResponse;
import p.HttpServiceBase;
import results.LivenessResult;
import imaging.ImageUtils;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class LivenessService extends HttpServiceBase implements ServiceBase.LivenessProcessor {
    /**
     * JPEG quality handed to ImageUtils.compressJpeg for every image encodeImage produces.
     */
    private final static int JPG_COMPRESSION_QUALITY = 80;

    /**
     * Carries constructor arguments for LivenessService; connectionConfigurer stays null unless
     * the caller sets it, and all three fields go straight to the base constructor.
     */
    public static class LivenessBuilder {
        public String baseUrl;
        public boolean useStillImage;
        public RequestConfigurer connectionConfigurer;

        public LivenessBuilder(String baseUrl, boolean useStillImage) {
            this.baseUrl = baseUrl;
            this.useStillImage = useStillImage;
        }
    }

    public LivenessService(LivenessBuilder builder) {
        super(builder.baseUrl, builder.useStillImage, builder.connectionConfigurer);
    }

    /**
     * Argument order matters: the first bitmap becomes image1 and landmarksNormal, the second
     * becomes image2 and landmarksScaled. API failures come back as a result carrying an error
     * rather than as a thrown exception.
     */
    @Override
    public LivenessResult process(Context context, Bitmap imageFullScaleRaw,
                                  Bitmap imageFullScale, int imgScale, String sessionId, int tryId, boolean cft) {
        // A detector is created for each call and closed once both bitmaps have been scanned, so
        // nothing after the close may use it.
        FaceDetector detector = FaceDetectorFactory.createBitmapDetector(context, useStillImage);

        RequestPayload.PayloadBuilder builder = new RequestPayload.PayloadBuilder();

        // Both images are resized so their height equals imgScale before encoding, while the
        // landmarks below are found on the bitmaps as passed in.
        builder.image1 = encodeImage(imageFullScaleRaw, imgScale);
        builder.image2 = encodeImage(imageFullScale, imgScale);

        builder.guid = sessionId;
        builder.tryId = tryId;
        // Replaces the builder's default of true with the caller's flag.
        builder.cftEnabled = cft;

        builder.landmarksNormal = detector.detectFacesInBitmap(imageFullScaleRaw);
        builder.landmarksScaled = detector.detectFacesInBitmap(imageFullScale);
        // Brightness from system settings becomes a percent: a reading of 128 gives 128/255*100 ≈
        // 50.2, truncated to 50. When the setting is missing, its -1 default gives (int)(-0.39) =
        // 0, so -1 is sent only when context is null.
        builder.displayBrightness = context != null ?
                (int) (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255d * 100) :
                -1;
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
        builder.batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        detector.close();

        RequestPayload payload = new RequestPayload(builder);

        // Each length prefix is four bytes, least significant first, so a 300-byte image is
        // prefixed 2C 01 00 00.
        byte[] image1Length = payload.toLittleEndianBytes(payload.image1.length);
        byte[] image2Length = payload.toLittleEndianBytes(payload.image2.length);

        // A JSONException while building the query is logged and swallowed, so the request still
        // goes out with whatever fields were put before the failure.
        JSONObject query = new JSONObject();
        try {
            JSONObject metadataJSON = new JSONObject();
            metadataJSON.put("cft", payload.cftEnabled);
            metadataJSON.put("platform", "Android");
            metadataJSON.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            metadataJSON.put("sdkVersion", FaceSdkManager.getInstance().getVersion());
            metadataJSON.put("hostAppVersion", LivenessCaptureActivity.versionLabel);
            metadataJSON.put("hostAppId", LivenessCaptureActivity.packageName);
            metadataJSON.put("deviceModel", Build.MODEL);
            metadataJSON.put("displayBrightness", payload.displayBrightness);
            metadataJSON.put("batteryLevel", payload.batteryLevel);
            // Location is sent only when the capture activity has recorded one in its static
            // field.
            if (LivenessCaptureActivity.lastLocation != null) {
                JSONObject locationJSON = new JSONObject();
                locationJSON.put("lon", LivenessCaptureActivity.lastLocation.getLongitude());
                locationJSON.put("lat", LivenessCaptureActivity.lastLocation.getLatitude());
                metadataJSON.put("location", locationJSON);
            }
            query.put("metadata", metadataJSON);
            // Landmark arrays are left out entirely when detection found nothing, rather than sent
            // empty.
            if (payload.landmarksNormal != null && payload.landmarksNormal.size() > 0) {
                query.put("landmarksNormal", payload.landmarksToJson(payload.landmarksNormal));
            }

            if (payload.landmarksScaled != null && payload.landmarksScaled.size() > 0) {
                query.put("landmarksScaled", payload.landmarksToJson(payload.landmarksScaled));
            }

            query.put("guid", payload.guid);
            // try_id is a string in the JSON, while the URL carries it as a plain number.
            query.put("try_id", String.valueOf(payload.tryId));
        } catch (Exception e) {
            Logger.error(e);
        }

        String queryJson = query.toString();
        // The prefix counts the bytes from getBytes() in the default charset, the same bytes
        // written next, so the server reads exactly the JSON; counting chars would misframe any
        // non-ASCII text.
        byte[] metadataLength = payload.toLittleEndianBytes(queryJson.getBytes().length);
        byte[] metadataBytes = queryJson.getBytes();

        // Sized exactly for three 4-byte prefixes plus the three bodies, so the puts below fill it
        // with no slack: images of 300 and 200 bytes with 100 bytes of JSON give 12 + 600 = 612
        // bytes.
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[image1Length.length + payload.image1.length +
                image2Length.length + payload.image2.length + metadataLength.length + metadataBytes.length]);

        // each part is preceded by its little-endian length
        byteBuffer.put(image1Length);
        byteBuffer.put(payload.image1);
        byteBuffer.put(image2Length);
        byteBuffer.put(payload.image2);
        byteBuffer.put(metadataLength);
        byteBuffer.put(metadataBytes);

        byte[] rawBytes = byteBuffer.array();

        // The same repeating key is applied from offset 0 of the framed body.
        byte[] key = Adb.a().getBytes();

        byte[] forSend = new byte[rawBytes.length];

        // encrypt bytes
        for (int i = 0; i < rawBytes.length; ++i) {
            // Each byte is XORed with the key byte at i mod key length; for example, with a
            // 16-byte key, byte 17 uses key byte 1. The output has the same length as the input.
            forSend[i] = (byte) (rawBytes[i] ^ key[i % key.length]);
        }

        // The query string repeats the session id and try id that also travel inside the body.
        String url = String.format("%s%s?id=%s&try_id=%s", baseUrl, "/api/liveness/3d", sessionId, tryId);
        HttpResponse response = sendRequest(url, null, forSend);

        // Even without a transport or API error, an empty body still yields a result carrying
        // API_CALL_FAILED.
        if (response.error == null) {
            String data = response.body;
            LivenessResult result = new LivenessResult();
            if (data != null && !data.isEmpty())
                try {
                    JSONObject json = new JSONObject(data);
                    LivenessResult livenessResult = new LivenessResult();
                    JSONObject results = json.optJSONObject("results");
                    if (results != null) {
                        // livenessStatus 0 means PASSED; any other value, or a missing key
                        // (default 1), gives UNKNOWN. If "results" itself is absent, the result
                        // keeps whatever status a new LivenessResult starts with.
                        int livenessStatus = results.optInt("livenessStatus", 1);
                        if (livenessStatus == 0) {
                            livenessResult.status = ProcessStatus.PASSED;
                        } else {
                            livenessResult.status = ProcessStatus.UNKNOWN;
                        }
                    }
                    // On a parse failure, execution skips this line, so the catch writes its error
                    // into the initial empty result.
                    result = livenessResult;
                } catch (Exception e) {
                    result.error = new FaceCaptureException(FaceCaptureError.API_CALL_FAILED, e.getMessage());
                    Logger.error(e);
                }
            else {
                result.error = new FaceCaptureException(FaceCaptureError.API_CALL_FAILED);
            }
            return result;
        } else {
            FaceCaptureException exc = null;
            // Index 1 casts the cause to LivenessException, the type parseError builds, and
            // separates NO_LICENSE from other processing failures. Indices 0 and 2-6 all become
            // API_CALL_FAILED; any other index leaves exc null.
            switch (ErrorCodeMapper.toIndex(response.error.code)) {
                case 1:
                    LivenessException livenessException = (LivenessException) response.error.cause;
                    exc = new FaceCaptureException(livenessException.getError() == LivenessError.NO_LICENSE ? FaceCaptureError.NO_LICENSE
                            : FaceCaptureError.PROCESSING_FAILED,
                            response.error.getMessage(), livenessException);
                    break;
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    exc = new FaceCaptureException(FaceCaptureError.API_CALL_FAILED);
                    break;
            }
            // exc is null here when the index falls outside the listed cases.
            return new LivenessResult(exc);
        }
    }

    /**
     * The scale factor is target height over source height: a 1920-high bitmap with imgScale 640
     * gives 0.333…. When the heights already match, the source is encoded unscaled.
     */
    public final byte[] encodeImage(Bitmap source, int imgScale) {
        float resizeFactor = (float) imgScale / (float) source.getHeight();
        Bitmap scaled = source;
        if (resizeFactor != 1.0) {
            scaled = ImageUtils.scaleBitmap(source, resizeFactor);
        }
        Logger.debug("Image size after scale: " + scaled.getHeight() + "x" + scaled.getWidth());
        byte[] imgByteArray = ImageUtils.compressJpeg(scaled, JPG_COMPRESSION_QUALITY);
        return imgByteArray;
    }

    /**
     * Returns a LivenessException holding the enum constant with the matching code, or UNDEFINED
     * when none matches. A body with code 0, or with no code (optInt defaults to 0), yields null.
     */
    @Override
    public Exception parseError(JSONObject data) {
        int code = data.optInt("code");
        if (code != 0) {
            LivenessError result = LivenessError.UNDEFINED;
            LivenessError[] errors = LivenessError.values();
            for (LivenessError error : errors) {
                if (error.code == code) {
                    result = error;
                    break;
                }
            }
            return new LivenessException(result);
        }

        return null;
    }

    /**
     * A JSON object without a "code" key is reported as failure 7, with the whole body as its
     * message; bodies that have a code return null here and are left to parseError.
     */
    @Override
    public ApiFailure checkFailure(JSONObject data) {
        if (!data.has("code")) {
            return new ApiFailure(7, data.toString());
        } else {
            return null;
        }
    }
}
