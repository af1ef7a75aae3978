/*
 * Proxy that carries marker calls to the remote marker delegate, each under a fixed code: remove
 * 1, getPosition 4, equalsRemote 16 and hashCodeRemote 17.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzc;
import com.google.android.gms.maps.model.LatLng;

public final class g
  extends zza
  implements e
{
  g(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }
  
  @Override
  public final void remove() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(1, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final boolean equalsRemote(e other) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    zzc.zza(data, other);
    Parcel reply = transactAndReadException(16, data);
    // The answer is read before recycle, because a recycled parcel goes back to a shared pool and
    // may be reused.
    boolean result = zzc.zza(reply);
    reply.recycle();
    return result;
  }
  
  @Override
  public final LatLng getPosition() throws RemoteException
  {
    Parcel reply = transactAndReadException(4, obtainAndWriteInterfaceToken());
    // The position is rebuilt from the reply with LatLng.CREATOR, so the caller gets its own
    // LatLng object.
    LatLng latLng = zzc.zza(reply, LatLng.CREATOR);
    reply.recycle();
    return latLng;
  }
  
  @Override
  public final int hashCodeRemote() throws RemoteException
  {
    Parcel reply = transactAndReadException(17, obtainAndWriteInterfaceToken());
    int value = reply.readInt();
    reply.recycle();
    return value;
  }
}
