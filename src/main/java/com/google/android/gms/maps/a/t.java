package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bgy;
import com.google.android.gms.internal.bha;
import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Client proxy for the map fragment delegate. Each method writes its arguments in declared order
 * under a fixed transaction code. The remote side reads them in that same order, so reordering the
 * bha.a calls breaks the call.
 */
public final class t
  extends bgy
  implements c
{
  t(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
  }
  
  @Override
  public final com.google.android.gms.a.a_2 a(com.google.android.gms.a.a_2 firstWrapper, com.google.android.gms.a.a_2 secondWrapper, Bundle bundle)
  {
    Parcel data = t();
    bha.a(data, firstWrapper);
    bha.a(data, secondWrapper);
    bha.a(data, bundle);
    // Only methods that call a(...) read a reply. The reply is recycled only after the returned
    // binder has been read out of it.
    Parcel reply = a(4, data);
    com.google.android.gms.a.a_2 result = com.google.android.gms.a.a_2.a_3.a(reply.readStrongBinder());
    reply.recycle();
    return result;
  }
  
  @Override
  public final void a()
  {
    b(5, t());
  }
  
  @Override
  public final void a(Bundle bundle)
  {
    Parcel data = t();
    bha.a(data, bundle);
    b(3, data);
  }
  
  @Override
  public final void a(com.google.android.gms.a.a_2 wrapper, GoogleMapOptions options, Bundle bundle)
  {
    Parcel data = t();
    bha.a(data, wrapper);
    bha.a(data, options);
    bha.a(data, bundle);
    b(2, data);
  }
  
  @Override
  public final void a(i callback)
  {
    Parcel data = t();
    bha.a(data, callback);
    b(12, data);
  }
  
  @Override
  public final void b()
  {
    b(6, t());
  }
  
  @Override
  public final void b(Bundle bundle)
  {
    Parcel data = t();
    bha.a(data, bundle);
    Parcel reply = a(10, data);
    // A non-zero leading int means the remote side wrote state back. It is then read into the
    // caller's own bundle in place.
    if (reply.readInt() != 0) {
      bundle.readFromParcel(reply);
    }
    reply.recycle();
  }
  
  @Override
  public final void c()
  {
    b(7, t());
  }
  
  @Override
  public final void d()
  {
    b(8, t());
  }
  
  @Override
  public final void e()
  {
    b(9, t());
  }
  
  @Override
  public final void f()
  {
    b(15, t());
  }
  
  @Override
  public final void g()
  {
    b(16, t());
  }
}
