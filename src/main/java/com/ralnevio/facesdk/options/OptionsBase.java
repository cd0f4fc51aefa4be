package com.ralnevio.facesdk.options;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every options class: holds the flag that forces the still-image (Huawei) detectors and
 * writes it first, as an int, which every CREATOR reads first.
 */
public abstract class OptionsBase implements Parcelable {

    public final boolean useStillImage;

    public OptionsBase(boolean useStillImage) {
        this.useStillImage = useStillImage;
    }

    public boolean isUseStillImage() {
        return useStillImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A subclass overriding this must call it before writing its own fields, since every
        // CREATOR reads this int first.
        dest.writeInt(useStillImage ? 1 : 0);
    }
}
