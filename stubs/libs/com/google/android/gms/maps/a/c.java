// Stand-in for the Google Maps Android SDK's map fragment delegate interface
// (IMapFragmentDelegate), under the short name (c) that the proxy maps.a.t implements;
// only the methods t implements.
package com.google.android.gms.maps.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;

public interface c extends IInterface {

    IObjectWrapper onCreateView(IObjectWrapper layoutInflater, IObjectWrapper container, Bundle bundle) throws RemoteException;

    void onResume() throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle bundle) throws RemoteException;

    void getMapAsync(i callback) throws RemoteException;

    void onPause() throws RemoteException;

    void onSaveInstanceState(Bundle bundle) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;
}
