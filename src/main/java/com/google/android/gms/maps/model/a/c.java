/*
 * Receiving-side base for the bitmap descriptor factory delegate. asInterface gives null for a
 * null binder, the in-process object when it implements b_2, and otherwise a d proxy; onTransact
 * rejects every code by throwing NoSuchMethodError.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.stable.zzb;

public abstract class c
  extends zzb
  implements b_2
{
  public c()
  {
    super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
  
  public static b_2 asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    if ((localInterface instanceof b_2)) {
      return (b_2)localInterface;
    }
    return new d(binder);
  }
  
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    throw new NoSuchMethodError();
  }
}
