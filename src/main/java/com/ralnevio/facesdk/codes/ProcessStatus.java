package com.ralnevio.facesdk.codes;

/**
 * Only two outcomes are defined.
 */
public enum ProcessStatus {

    /**
     * Process successfully passed.
     */
    PASSED,

    /**
     * Status of the process is undefined.
     */
    UNKNOWN
}
