// Stand-in for the Google Maps Android SDK's map-ready callback binder interface
// (IOnMapReadyCallback), under the short name (i) that the proxy maps.a.t passes; only as a
// type, since nothing calls it.
package com.google.android.gms.maps.a;

import android.os.IInterface;

public interface i extends IInterface {
}
