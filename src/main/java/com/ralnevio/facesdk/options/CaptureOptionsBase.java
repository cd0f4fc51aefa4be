package com.ralnevio.facesdk.options;

import android.os.Parcel;

import com.ralnevio.facesdk.r.HintUiFragment;

/**
 * Shared fields for the face and match option classes; instances are immutable once built, since
 * every field is final.
 */
public abstract class CaptureOptionsBase extends OptionsBase {

    public final int mode;

    public final boolean closeEyesCheck;
    public final boolean mouthCheck;
    public final boolean ageCheck;
    public final boolean pitchCheck;

    public final Class<? extends HintUiFragment> handlerClass;

    public CaptureOptionsBase(final int mode, final boolean closeEyesCheck, final boolean pitchCheck, final boolean useStillImage,
                              final Class<? extends HintUiFragment> handlerClass, final boolean mouthCheck, final boolean ageCheck) {
        super(useStillImage);

        this.mode = mode;
        this.closeEyesCheck = closeEyesCheck;
        this.mouthCheck = mouthCheck;
        this.ageCheck = ageCheck;
        this.pitchCheck = pitchCheck;

        // May be null; no default class is filled in here.
        this.handlerClass = handlerClass;
    }

    /**
     * Capture mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * UI handler class with hints and prompts.
     * Implement {@link com.ralnevio.facesdk.r.HintUiFragment}
     */
    public Class<? extends HintUiFragment> getHandlerClass() {
        return handlerClass;
    }

    /**
     * If the option enabled detects if person's eyes close.
     */
    public boolean getCloseEyesCheck() {
        return closeEyesCheck;
    }

    /**
     * If the option enabled returns person's approximate age.
     */
    public boolean getAgeCheck() {
        return ageCheck;
    }

    /**
     * If the option enabled checks the head pitch.
     */
    public boolean getPitchCheck() {
        return pitchCheck;
    }
    /**
     * If the option enabled emits error if the person's mouth is open.
     */
    public boolean getMouthCheck() {
        return mouthCheck;
    }

    /**
     * Field order here is the parcel format: mode, three booleans as "true"/"false" strings, pitch
     * as 1 or 0, then the handler class. The creators read in this exact sequence, so any reorder
     * or type change must be made on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getMode());
        // Booleans go as strings and are read back with Boolean.parseBoolean, so a null or
        // unexpected string comes back as false.
        dest.writeString(String.valueOf(getCloseEyesCheck()));
        dest.writeString(String.valueOf(getMouthCheck()));
        dest.writeString(String.valueOf(getAgeCheck()));
        dest.writeInt(getPitchCheck() ? 1 : 0);
        dest.writeSerializable(getHandlerClass());
    }
}
