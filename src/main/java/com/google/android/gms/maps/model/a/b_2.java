/*
 * Declares one remote call that sends a float hue and gets back an IObjectWrapper.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface b_2
  extends IInterface
{
  public abstract com.google.android.gms.dynamic.IObjectWrapper defaultMarkerWithHue(float hue) throws RemoteException;
}
