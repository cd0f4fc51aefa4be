/*
 * Builds immutable face capture settings and restores them from a Parcel. Callers fill a
 * FaceCaptureOptionsBuilder through chained setters, build passes the builder to the constructor,
 * and the constructor copies each builder field into CaptureOptionsBase through the static
 * getters. Parcel restore runs the same builder path, so the read order in CREATOR has to match
 * the write order of the inherited writeToParcel, which this class does not override.
 */
package com.ralnevio.facesdk.options;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.r.HintUiFragment;

public final class FaceCaptureOptions extends CaptureOptionsBase {

    /**
     * Builder class for {@link FaceCaptureOptions}
     */
    public static class FaceCaptureOptionsBuilder {

        public boolean useStillImage;


        /**
         * Stays -1 unless setMode is called; the value is passed on without a range check.
         */
        public int mode = -1;
        public boolean closeEyesCheck;
        public boolean pitchCheck;
        /**
         * Mouth and age checks start enabled, while eye and pitch checks start disabled.
         */
        public boolean mouthCheck = true;
        public boolean ageCheck = true;
        /**
         * Null unless setHandlerClass is called; build does not require it.
         */
        public Class<? extends HintUiFragment> handlerClass;

        public FaceCaptureOptionsBuilder() {
        }

        public static int getMode(FaceCaptureOptionsBuilder builder) {
            return builder.mode;
        }

        public static boolean getCloseEyesCheck(FaceCaptureOptionsBuilder builder) {
            return builder.closeEyesCheck;
        }

        public static boolean getPitchCheck(FaceCaptureOptionsBuilder builder) {
            return builder.pitchCheck;
        }

        public static boolean getUseStillImage(FaceCaptureOptionsBuilder builder) {
            return builder.useStillImage;
        }

        /**
         * Returns a raw Class, so passing it into the HintUiFragment-bounded constructor parameter
         * is an unchecked conversion.
         */
        public static Class getHandlerClass(FaceCaptureOptionsBuilder builder) {
            return builder.handlerClass;
        }

        public static boolean getMouthCheck(FaceCaptureOptionsBuilder builder) {
            return builder.mouthCheck;
        }

        public static boolean getAgeCheck(FaceCaptureOptionsBuilder builder) {
            return builder.ageCheck;
        }


        /**
         * Every setter returns through here, which lets calls be chained.
         */
        public FaceCaptureOptionsBuilder self() {
            return this;
        }

        public FaceCaptureOptionsBuilder setMode(int mode) {
            this.mode = mode;
            return self();
        }

        /**
         * Default - false
         * If the option enabled detects if person's eyes close.
         */
        public FaceCaptureOptionsBuilder setCloseEyesCheck(boolean closeEyesCheck) {
            this.closeEyesCheck = closeEyesCheck;
            return self();
        }


        /**
         * Default - true
         * If the option enabled returns person's approximate age.
         */
        public FaceCaptureOptionsBuilder setAgeCheck(boolean ageCheck) {
            this.ageCheck = ageCheck;
            return self();
        }
        public FaceCaptureOptionsBuilder setUseStillImage(boolean useStillImage) {
            this.useStillImage = useStillImage;
            return self();
        }

        /**
         * Default - false
         * If the option enabled checks the head pitch.
         */
        public FaceCaptureOptionsBuilder setPitchCheck(boolean pitchCheck) {
            this.pitchCheck = pitchCheck;
            return self();
        }

        /**
         * Default - true
         * If the option enabled checks whether the face's mouth is open.
         */
        public FaceCaptureOptionsBuilder setMouthCheck(boolean mouthCheck) {
            this.mouthCheck = mouthCheck;
            return self();
        }

        /**
         * UI handler with hints and prompts.
         * Implement {@link com.ralnevio.facesdk.r.HintUiFragment}
         */
        public FaceCaptureOptionsBuilder setHandlerClass(Class<? extends HintUiFragment> handlerClass) {
            this.handlerClass = handlerClass;
            return self();
        }

        /**
         * Create options for FaceCapture process based on builder values.
         * @return Options as {@link FaceCaptureOptions}
         */
        public FaceCaptureOptions build() {
            // The builder's values are copied into final fields, so changing the builder
            // afterwards leaves already built options unchanged.
            return new FaceCaptureOptions(this);
        }
    }

    public FaceCaptureOptions(FaceCaptureOptionsBuilder builder) {
        // Argument order follows the CaptureOptionsBase constructor (mode, eyes, pitch, still
        // image, handler, mouth, age), which differs from the order of the builder's fields.
        super(FaceCaptureOptionsBuilder.getMode(builder), FaceCaptureOptionsBuilder.getCloseEyesCheck(builder), FaceCaptureOptionsBuilder.getPitchCheck(builder), FaceCaptureOptionsBuilder.getUseStillImage(builder), FaceCaptureOptionsBuilder.getHandlerClass(builder),
                FaceCaptureOptionsBuilder.getMouthCheck(builder), FaceCaptureOptionsBuilder.getAgeCheck(builder));
    }

    public static final Parcelable.Creator<FaceCaptureOptions> CREATOR = new Parcelable.Creator<FaceCaptureOptions>() {
        @Override
        public FaceCaptureOptions createFromParcel(Parcel in) {
            // Reads in the written order: an int still-image flag, an int mode, three boolean
            // strings for eyes, mouth and age, an int pitch flag, then the handler class. Only the
            // int 1 counts as true, and Boolean.parseBoolean turns any string other than true, in
            // any letter case, into false; for example a parcel holding 1, 2, "true", "false",
            // "TRUE", 0 gives still image on, mode 2, eye check on, mouth check off, age check on
            // and pitch check off.
            return new FaceCaptureOptionsBuilder()
                    .setUseStillImage(in.readInt() == 1)
                    .setMode(in.readInt())
                    .setCloseEyesCheck(Boolean.parseBoolean(in.readString()))
                    .setMouthCheck(Boolean.parseBoolean(in.readString()))
                    .setAgeCheck(Boolean.parseBoolean(in.readString()))
                    .setPitchCheck(in.readInt() == 1)
                    .setHandlerClass((Class<? extends HintUiFragment>) in.readSerializable())
                    .build();
        }

        @Override
        public FaceCaptureOptions[] newArray(int size) {
            // Returns a fresh array with every slot null, as Parcelable.Creator requires.
            return new FaceCaptureOptions[size];
        }
    };

}
