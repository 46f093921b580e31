/*
 * A single Parcelable.Creator: the parcel constructor of PinProgressButton_right.SavedState does
 * the reading, and this class only supplies instances and arrays.
 */
package cn.valsaro.ninedroid.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PinProgressButton_right.SavedState from a parcel when the view's state is restored.
 */
class PinProgressButtonRightStateCreator implements Parcelable.Creator {

    /**
     * Fields come out in the order SavedState wrote them, since a Parcel has no keys.
     */
    public PinProgressButton_right.SavedState createFromParcel(Parcel parcel) {
        return new PinProgressButton_right.SavedState(parcel);
    }

    public PinProgressButton_right.SavedState[] newArray(int size) {
        return new PinProgressButton_right.SavedState[size];
    }
}
