package internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.hardware.UsbDevice;

/**
 * Rebuilds a {@link UsbDevice} from a parcel. The device writes nothing, so nothing is read.
 */
public class UsbDeviceCreator implements Parcelable.Creator<UsbDevice> {

    @Override
    public UsbDevice createFromParcel(Parcel source) {
        // Nothing is read from source, so every rebuilt device is a new default instance.
        return new UsbDevice();
    }

    @Override
    public UsbDevice[] newArray(int size) {
        return new UsbDevice[size];
    }
}
