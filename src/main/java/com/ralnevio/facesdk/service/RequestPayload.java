/*
 * Holds everything one liveness request sends, plus two encoders for it. PayloadBuilder is filled
 * field by field and copied into a RequestPayload by the constructor. landmarksToJson turns
 * detected landmarks into the JSON arrays of the query, and toLittleEndianBytes makes the
 * four-byte length prefixes that frame each part of the binary body.
 */
package com.ralnevio.facesdk.service;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import model.Landmark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPayload {
    public byte[] image1;
    public byte[] image2;
    public String guid;
    public int tryId;
    public boolean cftEnabled;
    public int displayBrightness;
    public int batteryLevel;
    public List<Landmark> landmarksNormal;
    public List<Landmark> landmarksScaled;

    public static class PayloadBuilder {
        public byte[] image1;
        public byte[] image2;
        public String guid;
        public int tryId;
        /**
         * cftEnabled is true when the caller never sets it.
         */
        public boolean cftEnabled = true;
        public int displayBrightness;
        public int batteryLevel;
        public List<Landmark> landmarksNormal;
        public List<Landmark> landmarksScaled;
    }

    /**
     * References are copied, so the image arrays and landmark lists are shared with the builder
     * rather than duplicated.
     */
    public RequestPayload(PayloadBuilder builder) {
        image1 = builder.image1;
        image2 = builder.image2;
        guid = builder.guid;
        tryId = builder.tryId;
        cftEnabled = builder.cftEnabled;
        displayBrightness = builder.displayBrightness;
        batteryLevel = builder.batteryLevel;
        landmarksNormal = builder.landmarksNormal;
        landmarksScaled = builder.landmarksScaled;
    }

    /**
     * Each landmark becomes an object with type, x and y; types 0-11 map to names in this fixed
     * order, so type 4 gives LEFT_EYE. A type outside 0-11 leaves type null, and JSONObject.put
     * with a null value removes the key, so that point carries only x and y.
     */
    public JSONArray landmarksToJson(List<Landmark> landmarks) throws JSONException {
        JSONArray result = new JSONArray();
        for (Landmark landmark : landmarks) {
            JSONObject point = new JSONObject();
            String type = null;
            switch (landmark.type) {
                case 0:
                    type = "BOTTOM_MOUTH";
                    break;
                case 1:
                    type = "LEFT_CHEEK";
                    break;
                case 2:
                    type = "LEFT_EAR_TIP";
                    break;
                case 3:
                    type = "LEFT_EAR";
                    break;
                case 4:
                    type = "LEFT_EYE";
                    break;
                case 5:
                    type = "LEFT_MOUTH";
                    break;
                case 6:
                    type = "NOSE_BASE";
                    break;
                case 7:
                    type = "RIGHT_CHEEK";
                    break;
                case 8:
                    type = "RIGHT_EAR_TIP";
                    break;
                case 9:
                    type = "RIGHT_EAR";
                    break;
                case 10:
                    type = "RIGHT_EYE";
                    break;
                case 11:
                    type = "RIGHT_MOUTH";
                    break;
            }
            point.put("type", type);
            point.put("x", landmark.position.x);
            point.put("y", landmark.position.y);
            result.put(point);
        }
        return result;
    }

    /**
     * Writes the value least significant byte first: 1000 (0x3E8) becomes E8 03 00 00.
     */
    public final byte[] toLittleEndianBytes(int value) {
        final ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }
}
