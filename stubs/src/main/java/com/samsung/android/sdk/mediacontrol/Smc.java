// Stand-in for the Samsung media control SDK's entry point Smc (the SDK is served by no registry).
// The stand-in needs no set-up: initialize always succeeds.
package com.samsung.android.sdk.mediacontrol;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Smc {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
