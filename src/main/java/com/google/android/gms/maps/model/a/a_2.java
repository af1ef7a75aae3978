/*
 * Declares the remote polyline delegate calls: remove, color, points, equality and hash.
 * Stub.asInterface returns null for a null binder and the in-process object when
 * queryLocalInterface finds an a_2; otherwise it wraps the binder in an h proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zzb;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract interface a_2
  extends IInterface
{
  public abstract void remove() throws RemoteException;
  
  public abstract void setColor(int color) throws RemoteException;
  
  public abstract void setPoints(List<LatLng> points) throws RemoteException;
  
  public abstract boolean equalsRemote(a_2 other) throws RemoteException;
  
  public abstract List<LatLng> getPoints() throws RemoteException;
  
  public abstract int hashCodeRemote() throws RemoteException;
  
  public static abstract class Stub
    extends zzb
    implements a_2
  {
    public Stub()
    {
      super("com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }
    
    public static a_2 asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
      if ((localInterface instanceof a_2)) {
        return (a_2)localInterface;
      }
      return new h(binder);
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
      // This Stub accepts no incoming calls, so any transaction that reaches it throws
      // NoSuchMethodError.
      throw new NoSuchMethodError();
    }
  }
}
