/*
 * Holds a session's FaceSample list, fixed at construction, plus a mutable JSONObject and an
 * enabled flag that are set through setters. The deprecated threshold field starts at 0.75 and has
 * no setter.
 */
package com.ralnevio.facesdk.config;

import com.ralnevio.facesdk.capture.FaceSample;

import java.util.List;

import org.json.JSONObject;

public final class SessionConfig {
    public final List<FaceSample> candidates;
    public @Deprecated float threshold = 0.75F;
    public JSONObject json;
    /**
     * Starts false until setEnabled is called.
     */
    public boolean enabled;

    public SessionConfig(List<FaceSample> candidates) {
        this.candidates = candidates;
    }

    public JSONObject getJson() {
        return json;
    }

    public List<FaceSample> getCandidates() {
        return candidates;
    }

    public float getThreshold() {
        return threshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setEnabled(boolean status) {
        this.enabled = status;
    }
}
