// Stand-in for the Samsung SDK's SsdkUnsupportedException (the SDK is served by no registry).
// The stand-in SDK is supported everywhere, so nothing throws it; callers catch it from Smc.initialize.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
}
