/*
 * Proxy for the remote polyline delegate, which a_2.Stub.asInterface returns when the binder is
 * not in-process. Each call writes the interface token and then any argument under a fixed code:
 * remove 1, setPoints 3, getPoints 4, setColor 7, equalsRemote 15 and hashCodeRemote 16. Every
 * reply is read before it is recycled.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzc;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class h
  extends zza
  implements a_2
{
  h(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
  }
  
  @Override
  public final void remove() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(1, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final void setColor(int color) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    data.writeInt(color);
    transactAndReadExceptionReturnVoid(7, data);
  }
  
  @Override
  public final void setPoints(List<LatLng> points) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    // writeTypedList writes a count and then each LatLng, so changes the caller makes to the list
    // later are not sent. A null list is written as a count of -1.
    data.writeTypedList(points);
    transactAndReadExceptionReturnVoid(3, data);
  }
  
  @Override
  public final boolean equalsRemote(a_2 other) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    zzc.zza(data, other);
    Parcel reply = transactAndReadException(15, data);
    boolean result = zzc.zza(reply);
    reply.recycle();
    return result;
  }
  
  @Override
  public final List<LatLng> getPoints() throws RemoteException
  {
    Parcel reply = transactAndReadException(4, obtainAndWriteInterfaceToken());
    // createTypedArrayList builds a new list from the reply, so the caller owns it and changing it
    // does not affect the polyline.
    ArrayList<LatLng> points = reply.createTypedArrayList(LatLng.CREATOR);
    reply.recycle();
    return points;
  }
  
  @Override
  public final int hashCodeRemote() throws RemoteException
  {
    Parcel reply = transactAndReadException(16, obtainAndWriteInterfaceToken());
    int value = reply.readInt();
    reply.recycle();
    return value;
  }
}
