package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bgy;

public final class d
  extends bgy
  implements b_2
{
  d(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
  
  @Override
  public final com.google.android.gms.a.a_2 a(float value)
  {
    Parcel data = t();
    data.writeFloat(value);
    // Transaction 5 carries only the float. The wrapper is built from the reply's binder before
    // the reply is recycled.
    Parcel reply = a(5, data);
    com.google.android.gms.a.a_2 result = com.google.android.gms.a.a_2.a_3.a(reply.readStrongBinder());
    reply.recycle();
    return result;
  }
}
