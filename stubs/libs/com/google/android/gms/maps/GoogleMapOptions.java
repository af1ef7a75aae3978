// Stand-in for the Google Maps Android SDK's GoogleMapOptions, only as the Parcelable that the
// map fragment delegate proxy (maps.a.t) writes; no option is set by the code, so it
// carries none.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; the library's class parcels its settings.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
