package internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.home.homeadd.CategoryInfo;

/**
 * Parcelable creator of CategoryInfo; reads a category back through its parcel constructor.
 */
public class CategoryInfoCreator implements Parcelable.Creator<CategoryInfo> {

    @Override
    public CategoryInfo createFromParcel(Parcel in) {
        // The second constructor argument is null here.
        return new CategoryInfo(in, null);
    }

    @Override
    public CategoryInfo[] newArray(int size) {
        return new CategoryInfo[size];
    }
}
