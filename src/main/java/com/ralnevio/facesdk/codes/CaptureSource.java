package com.ralnevio.facesdk.codes;

/**
 * Enum represents possible sources for image capture.
 * </p>
 * <ul>
 *  <li>PRINTED - 1</li>
 *  <li>RFID - 2</li>
 *  <li>LIVE - 3</li>
 *  <li>DOCUMENT_WITH_LIVE - 4</li>
 *  <li>EXTERNAL - 5</li>
 * </ul>
 */
public enum CaptureSource {

    /**
     * Printed source. Example: human face on ID document
     */
    PRINTED(1),

    /**
     * Source is used for images from RFID chip.
     */
    RFID(2),

    /**
     * Source is used for images from live capture.
     */
    LIVE(3),

    DOCUMENT_WITH_LIVE(4),


    EXTERNAL(5);


    /**
     * An explicit number, so callers must not rely on ordinal(), which starts at 0.
     */
    public final int value;

    CaptureSource(int value) {
        this.value = value;
    }

}
