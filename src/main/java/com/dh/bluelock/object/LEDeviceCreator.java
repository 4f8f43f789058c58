/*
 * Parcelable creator for LEDevice: rebuilds one through LEDevice's Parcel constructor, or makes an
 * empty array of a given size.
 */
package com.dh.bluelock.object;

import android.os.Parcel;
import android.os.Parcelable;

final class LEDeviceCreator implements Parcelable.Creator<LEDevice> {
    @Override
    public LEDevice createFromParcel(Parcel in) {
        return new LEDevice(in);
    }

    @Override
    public LEDevice[] newArray(int size) {
        return new LEDevice[size];
    }
}
