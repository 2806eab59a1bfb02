/*
 * Binder interface with two callbacks, one taking a ParcelFileDescriptor and one a jq0 value.
 */
package unnamed;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;

public interface ParcelFileCallback extends IInterface {
    void onParcelFile(ParcelFileDescriptor parcel);
    void onCallbackData(jq0 data);
}
