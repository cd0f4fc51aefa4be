/*
 * Options that carry only the still-image flag from OptionsBase. They are built through a
 * one-field builder and restored from a Parcel by reading a single int.
 */
package com.ralnevio.facesdk.options;

import android.os.Parcel;
import android.os.Parcelable;

public final class SingleFlagOptions extends OptionsBase {

    /**
     * Builder class for {@link SingleFlagOptions}
     */
    public static class SingleFlagOptionsBuilder {

        /**
         * False unless set; build copies it into the options.
         */
        public boolean useStillImage;

        public static boolean getUseStillImage(SingleFlagOptionsBuilder builder) {
            return builder.useStillImage;
        }

        public SingleFlagOptionsBuilder setUseStillImage(boolean useStillImage) {
            this.useStillImage = useStillImage;
            return this;
        }

        /**
         * Create options based on builder values.
         * @return Options as {@link SingleFlagOptions}
         */
        public SingleFlagOptions build() {
            return new SingleFlagOptions(this);
        }
    }

    public SingleFlagOptions(SingleFlagOptionsBuilder builder) {
        // The builder's flag is the only state passed on.
        super(SingleFlagOptionsBuilder.getUseStillImage(builder));
    }

    public static final Parcelable.Creator<SingleFlagOptions> CREATOR = new Parcelable.Creator<SingleFlagOptions>() {
        @Override
        public SingleFlagOptions createFromParcel(Parcel in) {
            // Reads one int and treats only 1 as true, so 0 and 2 both give false; this class
            // defines no writeToParcel, so the inherited one must write that int first.
            return new SingleFlagOptionsBuilder()
                    .setUseStillImage(in.readInt() == 1)
                    .build();
        }

        @Override
        public SingleFlagOptions[] newArray(int size) {
            // Returns an array of nulls, as Parcelable.Creator expects.
            return new SingleFlagOptions[size];
        }
    };

}
