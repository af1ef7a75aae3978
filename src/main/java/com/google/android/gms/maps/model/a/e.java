package com.google.android.gms.maps.model.a;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Marker delegate contract; g implements it as a remote proxy.
 */
public abstract interface e
  extends IInterface
{
  public abstract void a();
  
  public abstract boolean a(e other);
  
  public abstract LatLng b();
  
  public abstract int c();
}
