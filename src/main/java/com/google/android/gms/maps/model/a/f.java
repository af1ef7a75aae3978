/*
 * Receiving-side base for the marker delegate. asInterface returns null for a null binder, the
 * local object if it already implements e, and otherwise a g proxy; onTransact handles no codes
 * and throws NoSuchMethodError.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.stable.zzb;

public abstract class f
  extends zzb
  implements e
{
  public f()
  {
    super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }
  
  public static e asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    if ((localInterface instanceof e)) {
      return (e)localInterface;
    }
    return new g(binder);
  }
  
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    throw new NoSuchMethodError();
  }
}
