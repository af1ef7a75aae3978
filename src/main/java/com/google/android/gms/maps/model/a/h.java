package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bgy;
import com.google.android.gms.internal.bha;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class h
  extends bgy
  implements a_2
{
  h(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
  }
  
  @Override
  public final void a()
  {
    b(1, t());
  }
  
  @Override
  public final void a(int value)
  {
    Parcel data = t();
    data.writeInt(value);
    b(7, data);
  }
  
  @Override
  public final void a(List<LatLng> points)
  {
    Parcel data = t();
    // writeTypedList writes a count followed by each LatLng. A null list is written as count -1.
    data.writeTypedList(points);
    b(3, data);
  }
  
  @Override
  public final boolean a(a_2 other)
  {
    Parcel data = t();
    bha.a(data, other);
    // Comparison with another polyline happens remotely under transaction 15.
    Parcel reply = a(15, data);
    boolean result = bha.a(reply);
    reply.recycle();
    return result;
  }
  
  @Override
  public final List<LatLng> b()
  {
    Parcel reply = a(4, t());
    // createTypedArrayList returns null when the remote side wrote a -1 count, so callers may get
    // null rather than an empty list.
    ArrayList<LatLng> points = reply.createTypedArrayList(LatLng.CREATOR);
    reply.recycle();
    return points;
  }
  
  @Override
  public final int c()
  {
    Parcel reply = a(16, t());
    int value = reply.readInt();
    reply.recycle();
    return value;
  }
}
