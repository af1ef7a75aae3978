/*
 * Declares the remote marker delegate calls used here: remove, a position read, and equality and
 * hash methods, each able to throw RemoteException.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public abstract interface e
  extends IInterface
{
  public abstract void remove() throws RemoteException;
  
  public abstract boolean equalsRemote(e other) throws RemoteException;
  
  public abstract LatLng getPosition() throws RemoteException;
  
  public abstract int hashCodeRemote() throws RemoteException;
}
