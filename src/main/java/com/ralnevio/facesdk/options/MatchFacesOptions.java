/*
 * Holds face matching settings: the shared capture options from CaptureOptionsBase plus a retry
 * count, liveness and quality flags and a second UI handler class. A MatchFacesOptionsBuilder
 * collects values through chained setters, and build hands the builder to the constructor, which
 * passes the shared part to CaptureOptionsBase and copies the rest into final fields.
 * writeToParcel appends the four extra values after the base fields, and CREATOR reads them back
 * through a fresh builder in the same order, so both sides have to change together.
 */
package com.ralnevio.facesdk.options;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.r.InstructionFragment;
import com.ralnevio.facesdk.r.HintUiFragment;

public final class MatchFacesOptions extends CaptureOptionsBase {

    /**
     * Builder class for {@link MatchFacesOptions}
     */
    public static class MatchFacesOptionsBuilder {

        /**
         * False by default; on restore it is set from the first int of the parcel.
         */
        public boolean useStillImage;

        /**
         * Stays -1 unless setMode is called.
         */
        public int mode = -1;
        public boolean closeEyesCheck;
        public boolean pitchCheck;
        /**
         * Mouth and age checks start on and eye and pitch checks start off, the same defaults as
         * the face capture builder.
         */
        public boolean mouthCheck = true;
        public boolean ageCheck = true;

        /**
         * 0 by default, and any int, negative values included, is stored as given.
         */
        public int retries;
        /**
         * Liveness and quality checks both start enabled.
         */
        public boolean checkLiveness = true;
        public boolean checkQuality = true;
        public Class<? extends HintUiFragment> handlerClass;
        /**
         * Null unless setMatchHandlerClass is called; it is written to and read from a parcel as a
         * serializable class.
         */
        public Class<? extends InstructionFragment> matchHandlerClass;

        public MatchFacesOptionsBuilder() {
        }

        public static int getMode(MatchFacesOptionsBuilder builder) {
            return builder.mode;
        }

        public static boolean getCloseEyesCheck(MatchFacesOptionsBuilder builder) {
            return builder.closeEyesCheck;
        }

        public static boolean getCheckQuality(MatchFacesOptionsBuilder builder) {
            return builder.checkQuality;
        }

        public static boolean getPitchCheck(MatchFacesOptionsBuilder builder) {
            return builder.pitchCheck;
        }

        public static boolean getUseStillImage(MatchFacesOptionsBuilder builder) {
            return builder.useStillImage;
        }

        /**
         * Raw Class return; the constructor passes it into a HintUiFragment-bounded parameter
         * without a check.
         */
        public static Class getHandlerClass(MatchFacesOptionsBuilder builder) {
            return builder.handlerClass;
        }

        public static boolean getMouthCheck(MatchFacesOptionsBuilder builder) {
            return builder.mouthCheck;
        }

        public static boolean getAgeCheck(MatchFacesOptionsBuilder builder) {
            return builder.ageCheck;
        }

        public static int getRetries(MatchFacesOptionsBuilder builder) {
            return builder.retries;
        }

        public static boolean getCheckLiveness(MatchFacesOptionsBuilder builder) {
            return builder.checkLiveness;
        }

        /**
         * Raw Class return, assigned to the InstructionFragment-bounded field without a check.
         */
        public static Class getMatchHandlerClass(MatchFacesOptionsBuilder builder) {
            return builder.matchHandlerClass;
        }

        /**
         * Set handler class.
         * @param matchHandlerClass handler.
         */

        public MatchFacesOptionsBuilder setMatchHandlerClass(Class<? extends InstructionFragment> matchHandlerClass){
            this.matchHandlerClass = matchHandlerClass;
            // Unlike the face capture builder, the setters here return this directly rather than
            // going through a self method.
            return this;
        }

        /**
         * UI handler with hints and prompts.
         * Implement {@link com.ralnevio.facesdk.r.HintUiFragment}
         */
        public MatchFacesOptionsBuilder setHandlerClass(Class<? extends HintUiFragment> handlerClass){
            this.handlerClass = handlerClass;
            return this;
        }

        /**
         * Default 0
         * Amount of retries.
         */
        public MatchFacesOptionsBuilder setRetries(int retries){
            this.retries = retries;
            return this;
        }

        /**
         * Default - -1
         */
        public MatchFacesOptionsBuilder setMode(int mode) {
            this.mode = mode;
            // No range check is made here; the value reaches CaptureOptionsBase as set.
            return this;
        }

        /**
         * Default - true
         * If the value is true - application will calculate and check liveness.
         */
        public MatchFacesOptionsBuilder setCheckLiveness(boolean checkLiveness){
            this.checkLiveness = checkLiveness;
            return this;
        }
        public MatchFacesOptionsBuilder setCheckQuality(boolean checkQuality) {
            this.checkQuality = checkQuality;
            return this;
        }

        /**
         * Default - false
         * If the option enabled detects if person's eyes close.
         */
        public MatchFacesOptionsBuilder setCloseEyesCheck(boolean closeEyesCheck) {
            this.closeEyesCheck = closeEyesCheck;
            return this;
        }


        /**
         * Default - true
         * If the option enabled returns person's approximate age.
         */
        public MatchFacesOptionsBuilder setAgeCheck(boolean ageCheck) {
            this.ageCheck = ageCheck;
            return this;
        }
        public MatchFacesOptionsBuilder setUseStillImage(boolean useStillImage) {
            this.useStillImage = useStillImage;
            return this;
        }

        /**
         * Default - false
         * If the option enabled checks the head pitch.
         */
        public MatchFacesOptionsBuilder setPitchCheck(boolean pitchCheck) {
            this.pitchCheck = pitchCheck;
            return this;
        }

        /**
         * Default - true
         * If the option enabled checks whether the face's mouth is open.
         */
        public MatchFacesOptionsBuilder setMouthCheck(boolean mouthCheck) {
            this.mouthCheck = mouthCheck;
            return this;
        }

        /**
         * Create options for MatchFaces process based on builder values.
         * @return Options as {@link MatchFacesOptions}
         */
        public MatchFacesOptions build() {
            // Every builder field is copied, so later changes to the builder do not affect the
            // built options.
            return new MatchFacesOptions(this);
        }
    }

    public final Class<? extends InstructionFragment> matchHandlerClass;
    public final int retries;
    public final boolean checkLiveness;
    public final boolean checkQuality;


    public MatchFacesOptions(MatchFacesOptionsBuilder builder) {
        // Base arguments go in CaptureOptionsBase order: mode, eyes, pitch, still image, handler,
        // mouth, age.
        super(MatchFacesOptionsBuilder.getMode(builder), MatchFacesOptionsBuilder.getCloseEyesCheck(builder), MatchFacesOptionsBuilder.getPitchCheck(builder), MatchFacesOptionsBuilder.getUseStillImage(builder), MatchFacesOptionsBuilder.getHandlerClass(builder),
                MatchFacesOptionsBuilder.getMouthCheck(builder), MatchFacesOptionsBuilder.getAgeCheck(builder));
        // The four match-only fields are read after the base constructor returns.
        this.retries = MatchFacesOptionsBuilder.getRetries(builder);
        this.checkLiveness = MatchFacesOptionsBuilder.getCheckLiveness(builder);
        this.matchHandlerClass = MatchFacesOptionsBuilder.getMatchHandlerClass(builder);
        this.checkQuality = MatchFacesOptionsBuilder.getCheckQuality(builder);
    }

    /**
     * Amount of retries.
     */
    public int getRetries() {
        return retries;
    }

    /**
     * Ui for MatchFaces.
     * Implement {@link InstructionFragment}
     */
    public Class<? extends InstructionFragment> getMatchHandlerClass() {
        return matchHandlerClass;
    }

    /**
     * If liveness should be checked.
     */
    public boolean getCheckLiveness() {
        return checkLiveness;
    }

    /**
     * If capture quality should be checked. Default - true
     */
    public boolean getCheckQuality() {
        return checkQuality;
    }

    public static final Parcelable.Creator<MatchFacesOptions> CREATOR = new Parcelable.Creator<MatchFacesOptions>() {
        @Override
        public MatchFacesOptions createFromParcel(Parcel in) {
            // Consumes the base fields in the same order as the face capture restore, then the int
            // retries, the liveness string, the match handler class and the quality string,
            // matching writeToParcel below. For a parcel whose tail is 3, "false", a null class,
            // "true", the result has 3 retries, liveness off, no match handler and quality on.
            return new MatchFacesOptionsBuilder()
                    .setUseStillImage(in.readInt() == 1)
                    .setMode(in.readInt())
                    .setCloseEyesCheck(Boolean.parseBoolean(in.readString()))
                    .setMouthCheck(Boolean.parseBoolean(in.readString()))
                    .setAgeCheck(Boolean.parseBoolean(in.readString()))
                    .setPitchCheck(in.readInt() == 1)
                    .setHandlerClass((Class<? extends HintUiFragment>) in.readSerializable())
                    .setRetries(in.readInt())
                    .setCheckLiveness(Boolean.parseBoolean(in.readString()))
                    .setMatchHandlerClass((Class<? extends InstructionFragment>) in.readSerializable())
                    .setCheckQuality(Boolean.parseBoolean(in.readString()))
                    .build();

        }

        @Override
        public MatchFacesOptions[] newArray(int size) {
            // Returns an array whose slots are all null, as Parcelable.Creator expects.
            return new MatchFacesOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first because CREATOR reads them first.
        super.writeToParcel(dest, flags);
        dest.writeInt(getRetries());
        // Booleans travel as the strings true or false and are decoded by Boolean.parseBoolean on
        // restore, while retries travels as a plain int.
        dest.writeString(String.valueOf(getCheckLiveness()));
        // A null handler class is written as a null serializable and comes back as null.
        dest.writeSerializable(getMatchHandlerClass());
        dest.writeString(String.valueOf(getCheckQuality()));
    }
}
