/*
 * A parcelable record of a folder's name and grid cell, written as cellX, then cellY, then the
 * name.
 */
package com.velnenor.home.homeadd;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderInfo implements Parcelable {

    private final int cellX;
    private final int cellY;
    private final String name;

    public FolderInfo(int cellX, int cellY, String name) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.name = name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A reader must take the values back in this same order: two ints, then the string.
        dest.writeInt(this.cellX);
        dest.writeInt(this.cellY);
        dest.writeString(this.name);
    }
}
