package internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.home.layer.cui.ShortcutInfo;

/**
 * Rebuilds a {@link ShortcutInfo} from a parcel through its creator constructor.
 */
public class ShortcutInfoCreator implements Parcelable.Creator<ShortcutInfo> {

    @Override
    public ShortcutInfo createFromParcel(Parcel source) {
        // Passes this creator to the constructor along with the parcel to read.
        return new ShortcutInfo(source, this);
    }

    @Override
    public ShortcutInfo[] newArray(int size) {
        return new ShortcutInfo[size];
    }
}
