package p;

/**
 * Turns a code reported by the Face API server into the 1-based code that
 * MatchResponseParser.toErrorCode reads. The server numbers its match errors as below (the
 * liveness errors 230-249 and NO_LICENSE 200 share that numbering, see LivenessError):
 * <pre>
 *   server code                  1-based code   toErrorCode
 *   1   image empty              1              IMAGE_EMPTY
 *   2   face not detected        2              FACE_NOT_DETECTED
 *   3   landmarks not detected   3              LANDMARKS_NOT_DETECTED
 *   4   face aligner failed      4              FACE_ALIGNER_FAILED
 *   5   descriptor extractor     5              PROCESSING_FAILED
 *   200 no license               6              NO_LICENSE
 *   238 images count exceeded    10             IMAGES_COUNT_LIMIT_EXCEEDED
 *   any other                    9              PROCESSING_FAILED
 * </pre>
 * Code 11 (no "results" in the body) is set by MatchResponseParser itself. 0 is never returned.
 */
public final class ResultCodes {

    public static int fromServerCode(int serverCode) {
        // Among the large server codes, only 200 and 238 get their own codes. The other liveness
        // errors in 230-249 become 9.
        switch (serverCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Codes 1 to 5 keep their numbers, so both numberings agree there.
                return serverCode;
            case 200:
                return 6;
            case 238:
                return 10;
            // Codes 7, 8 and 11 never come out of this mapping.
            default:
                return 9;
        }
    }
}
