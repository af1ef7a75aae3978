package com.google.android.gms.maps.model.a;

import android.os.IInterface;

public abstract interface b_2
  extends IInterface
{
  /**
   * Implemented remotely by d, which sends the float and wraps the returned binder.
   */
  public abstract com.google.android.gms.a.a_2 a(float value);
}
