package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bgy;
import com.google.android.gms.internal.bha;
import com.google.android.gms.maps.model.LatLng;

public final class g
  extends bgy
  implements e
{
  g(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }
  
  @Override
  public final void a()
  {
    b(1, t());
  }
  
  @Override
  public final boolean a(e other)
  {
    // Equality is decided by the remote side, and the reply carries only the boolean result.
    Parcel data = t();
    bha.a(data, other);
    Parcel reply = a(16, data);
    boolean result = bha.a(reply);
    reply.recycle();
    return result;
  }
  
  @Override
  public final LatLng b()
  {
    Parcel reply = a(4, t());
    // The LatLng is read out before the reply is recycled, because reading after recycle is
    // invalid.
    LatLng latLng = bha.a(reply, LatLng.CREATOR);
    reply.recycle();
    return latLng;
  }
  
  @Override
  public final int c()
  {
    // Transaction 17 takes no arguments; the reply holds one int.
    Parcel reply = a(17, t());
    int value = reply.readInt();
    reply.recycle();
    return value;
  }
}
