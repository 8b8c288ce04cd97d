package com.sonyericsson.home.layer.cui;

import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;

import internal.ShortcutInfoCreator;

/**
 * Wrapper Class for the ResolveInfo about the application
 * shortcuts the user can choose between.
 */
public class ShortcutInfo implements Parcelable {
    /**
     * The creator must rebuild fields in the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ShortcutInfo> CREATOR = new ShortcutInfoCreator();

    private final int position;
    private final ResolveInfo resolveInfo;
    private final String label;

    /**
     * Constructor for ShortcutInfo.
     *
     * @param info The ResolveInfo for the application.
     * @param label The label shown in the UI.
     * @param position Order in the list.
     */
    public ShortcutInfo(ResolveInfo info, String label, int position) {
        this.resolveInfo = info;
        this.label = label;
        this.position = position;

    }

    /**
     * Reads position, label, resolveInfo, matching the write order in writeToParcel.
     */
    private ShortcutInfo(Parcel in) {
        position = in.readInt();
        label = in.readString();
        resolveInfo = in.readParcelable(ResolveInfo.class.getClassLoader());
    }

    /**
     * Constructor used by the parcel creator.
     *
     * @param in The parcel to read from.
     * @param creator The calling creator.
     */
    public ShortcutInfo(Parcel in, ShortcutInfoCreator creator) {
        this(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in sync with the Parcel constructor.
        dest.writeInt(position);
        dest.writeString(label);
        dest.writeParcelable(resolveInfo, flags);
    }

    /**
     * Gets the position of the shortcut in the list.
     *
     * @return The list position.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Gets the ResolveInfo for the shortcut,
     * useful for retrieving the package name.
     *
     * @return The ResolveInfo.
     */
    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
