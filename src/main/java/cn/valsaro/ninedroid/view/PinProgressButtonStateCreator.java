/*
 * A single Parcelable.Creator: the parcel constructor of PinProgressButton.SavedState does the
 * reading, and this class only supplies instances and arrays.
 */
package cn.valsaro.ninedroid.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PinProgressButton.SavedState from a parcel when the view's state is restored.
 */
class PinProgressButtonStateCreator implements Parcelable.Creator {

    /**
     * Fields come out in the order SavedState wrote them, since a Parcel has no keys.
     */
    public PinProgressButton.SavedState createFromParcel(Parcel parcel) {
        return new PinProgressButton.SavedState(parcel);
    }

    public PinProgressButton.SavedState[] newArray(int size) {
        return new PinProgressButton.SavedState[size];
    }
}
