/*
 * Proxy that sends defaultMarkerWithHue to the remote bitmap descriptor factory under code 5. It
 * writes the hue as a float after the interface token, wraps the binder in the reply as an
 * IObjectWrapper, and recycles the reply only after that read.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;

public final class d
  extends zza
  implements b_2
{
  d(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
  
  @Override
  public final com.google.android.gms.dynamic.IObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    data.writeFloat(hue);
    Parcel reply = transactAndReadException(5, data);
    com.google.android.gms.dynamic.IObjectWrapper result = com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return result;
  }
}
