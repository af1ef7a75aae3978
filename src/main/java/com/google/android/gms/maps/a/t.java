/*
 * Client-side proxy that forwards map-fragment lifecycle calls over a binder to the map fragment
 * delegate. Each method takes a parcel from obtainAndWriteInterfaceToken, adds its arguments and
 * sends them under a fixed transaction code. Calls that return nothing use
 * transactAndReadExceptionReturnVoid. onCreateView and onSaveInstanceState instead read a reply
 * parcel and recycle it once it has been read.
 */
package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzc;
import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Client proxy for the map fragment delegate. Each method writes its arguments in declared order
 * under a fixed transaction code. The remote side reads them in that same order, so reordering the
 * zzc.zza calls breaks the call.
 */
public final class t
  extends zza
  implements c
{
  t(IBinder binder)
  {
    // The descriptor string names the remote interface that these transaction codes belong to.
    super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
  }
  
  @Override
  public final com.google.android.gms.dynamic.IObjectWrapper onCreateView(com.google.android.gms.dynamic.IObjectWrapper layoutInflater, com.google.android.gms.dynamic.IObjectWrapper container, Bundle bundle) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    zzc.zza(data, layoutInflater);
    zzc.zza(data, container);
    zzc.zza(data, bundle);
    // Only transactAndReadException calls read a reply. The reply is recycled only after the returned
    // binder has been read out of it.
    Parcel reply = transactAndReadException(4, data);
    com.google.android.gms.dynamic.IObjectWrapper result = com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return result;
  }
  
  @Override
  public final void onResume() throws RemoteException
  {
    // Calls without arguments send only the interface token: resume 5, pause 6, destroy view 7,
    // destroy 8, low memory 9, start 15 and stop 16.
    transactAndReadExceptionReturnVoid(5, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final void onCreate(Bundle bundle) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    zzc.zza(data, bundle);
    // onCreate sends its bundle under code 3, and onInflate sends its three arguments under code
    // 2.
    transactAndReadExceptionReturnVoid(3, data);
  }
  
  @Override
  public final void onInflate(com.google.android.gms.dynamic.IObjectWrapper activity, GoogleMapOptions options, Bundle bundle) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    zzc.zza(data, activity);
    zzc.zza(data, options);
    zzc.zza(data, bundle);
    transactAndReadExceptionReturnVoid(2, data);
  }
  
  @Override
  public final void getMapAsync(i callback) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    zzc.zza(data, callback);
    // The callback goes out under code 12, and no reply is read.
    transactAndReadExceptionReturnVoid(12, data);
  }
  
  @Override
  public final void onPause() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(6, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final void onSaveInstanceState(Bundle bundle) throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    zzc.zza(data, bundle);
    Parcel reply = transactAndReadException(10, data);
    // A non-zero int in the reply means a bundle follows, and it is read into the caller's own
    // bundle, which is updated in place. A zero leaves the bundle unchanged.
    if (reply.readInt() != 0) {
      bundle.readFromParcel(reply);
    }
    reply.recycle();
  }
  
  @Override
  public final void onDestroyView() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(7, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final void onDestroy() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(8, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final void onLowMemory() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(9, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final void onStart() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(15, obtainAndWriteInterfaceToken());
  }
  
  @Override
  public final void onStop() throws RemoteException
  {
    transactAndReadExceptionReturnVoid(16, obtainAndWriteInterfaceToken());
  }
}
