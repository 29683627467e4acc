// Stand-in for the Samsung media control SDK's SmcDevice (the SDK is served by no registry):
// a device on the network, known by id and name. A run or a test adds one through
// SmcDeviceFinder.addDevice.
package com.samsung.android.sdk.mediacontrol;

public class SmcDevice {

    private final String mId;
    private final String mName;

    protected SmcDevice(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
