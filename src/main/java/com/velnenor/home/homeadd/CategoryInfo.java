/*
 * A parcelable category record holding an id, title, icon name, sort order and a list of component
 * names. writeToParcel and the private parcel constructor must keep the same field order: id,
 * title, icon name, order, count, then each component. The public two-argument constructor lets
 * the creator class reach the private one. The other values are filled in through setters after
 * construction with an id.
 */
package com.velnenor.home.homeadd;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import internal.CategoryInfoCreator;

public class CategoryInfo implements Parcelable {
    public static final Creator<CategoryInfo> CREATOR = new CategoryInfoCreator();
    private final ArrayList<ComponentName> componentNames;
    private final String categoryId;
    private String iconName;
    private String title;
    private int order;

    private CategoryInfo(final Parcel in) {
        // The id is read first and passed to the id constructor, which also creates the empty list
        // that the loop below fills.
        this(in.readString());
        this.title = in.readString();
        this.iconName = in.readString();
        this.order = in.readInt();
        // The count written before the components tells the loop how many to read back; a count of
        // 0 leaves the list empty.
        int componentNameCount = in.readInt();
        for (int i = 0; i < componentNameCount; i++) {
            this.componentNames.add(ComponentName.readFromParcel(in));
        }
    }

    // Lets the parcel creator reach the private parcel constructor; the second argument is ignored.
    public CategoryInfo(Parcel in, CategoryInfo ignored) {
        this(in);
    }

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.iconName);
        dest.writeInt(this.order);
        dest.writeInt(this.componentNames.size());
        for (ComponentName className : this.componentNames) {
            ComponentName.writeToParcel(className, dest);
        }
    }

    public CategoryInfo(String categoryName) {
        this.categoryId = categoryName;
        this.componentNames = new ArrayList<>();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void addComponent(ComponentName componentName) {
        this.componentNames.add(componentName);
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
