// Stand-in for the Google Maps Android SDK's map fragment delegate interface
// (IMapFragmentDelegate), under the obfuscated name that the decompiled proxy maps.a.t implements;
// only the methods t implements.
package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;

public interface c extends IInterface {

    IObjectWrapper a(IObjectWrapper firstWrapper, IObjectWrapper secondWrapper, Bundle bundle) throws RemoteException;

    void a() throws RemoteException;

    void a(Bundle bundle) throws RemoteException;

    void a(IObjectWrapper wrapper, GoogleMapOptions options, Bundle bundle) throws RemoteException;

    void a(i callback) throws RemoteException;

    void b() throws RemoteException;

    void b(Bundle bundle) throws RemoteException;

    void c() throws RemoteException;

    void d() throws RemoteException;

    void e() throws RemoteException;

    void f() throws RemoteException;

    void g() throws RemoteException;
}
