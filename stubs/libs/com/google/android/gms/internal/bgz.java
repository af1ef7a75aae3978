// Stand-in for the obfuscated Play services base class of binder stubs (bgz), which the decompiled
// Maps delegate stubs extend without a constructor: a Binder that is its own IInterface.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class bgz extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
