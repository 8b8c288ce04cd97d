/*
 * Parcelable device that writes nothing to its parcel, is rebuilt by an external creator, compares
 * by identity, hashes every instance to 0 and prints as empty.
 */
package com.sonyericsson.hardware;

import android.os.Parcel;
import android.os.Parcelable;

import internal.UsbDeviceCreator;

public final class UsbDevice implements Parcelable {
    public static final Creator<UsbDevice> CREATOR = new UsbDeviceCreator();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {}

    public boolean equals(Object obj) {
        return this == obj;
    }

    public int hashCode() {
        return 0;
    }

    public String toString() {
        return "";
    }
}
