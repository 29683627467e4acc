// Stand-in for the Samsung media control SDK's SmcDeviceFinder (the SDK is served by no registry).
// It stands for discovery on the network: the devices it finds are those that a run or a test adds
// with the host methods addDevice and removeDevice. Every answer is posted on the main looper.
package com.samsung.android.sdk.mediacontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmcDeviceFinder {

    private static final Map<Integer, List<SmcDevice>> sDevices = new HashMap<>();
    private static final List<SmcDeviceFinder> sStartedFinders = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DeviceListener> mDeviceListeners = new HashMap<>();
    private StatusListener mStatusListener;

    public interface StatusListener {
        void onStarted(SmcDeviceFinder finder, int error);

        void onStopped(SmcDeviceFinder finder);
    }

    public interface DeviceListener {
        void onDeviceAdded(SmcDeviceFinder finder, SmcDevice device);

        void onDeviceRemoved(SmcDeviceFinder finder, SmcDevice device, int error);
    }

    public SmcDeviceFinder(Context context) {
    }

    /** Host: a device of the given type appears on the network. */
    public static void addDevice(int deviceType, SmcDevice device) {
        devices(deviceType).add(device);
        for (SmcDeviceFinder finder : new ArrayList<>(sStartedFinders)) {
            finder.reportDevice(deviceType, device, true);
        }
    }

    /** Host: a device of the given type leaves the network. */
    public static void removeDevice(int deviceType, SmcDevice device) {
        if (devices(deviceType).remove(device)) {
            for (SmcDeviceFinder finder : new ArrayList<>(sStartedFinders)) {
                finder.reportDevice(deviceType, device, false);
            }
        }
    }

    private static List<SmcDevice> devices(int deviceType) {
        List<SmcDevice> devices = sDevices.get(deviceType);
        if (devices == null) {
            devices = new ArrayList<>();
            sDevices.put(deviceType, devices);
        }
        return devices;
    }

    public void setStatusListener(StatusListener listener) {
        mStatusListener = listener;
    }

    public void setDeviceListener(int deviceType, DeviceListener listener) {
        mDeviceListeners.put(deviceType, listener);
    }

    public void start() {
        if (!sStartedFinders.contains(this)) {
            sStartedFinders.add(this);
        }
        mHandler.post(() -> {
            if (mStatusListener != null) {
                mStatusListener.onStarted(this, 0);
            }
        });
    }

    public void stop() {
        sStartedFinders.remove(this);
        mHandler.post(() -> {
            if (mStatusListener != null) {
                mStatusListener.onStopped(this);
            }
        });
    }

    /** The host's list is always current, so a rescan finds nothing new. */
    public void rescan() {
    }

    public SmcDevice getDevice(int deviceType, String id) {
        for (SmcDevice device : devices(deviceType)) {
            if (device.getId().equals(id)) {
                return device;
            }
        }
        return null;
    }

    public List<SmcDevice> getDeviceList(int deviceType) {
        return new ArrayList<>(devices(deviceType));
    }

    private void reportDevice(final int deviceType, final SmcDevice device, final boolean added) {
        mHandler.post(() -> {
            DeviceListener listener = mDeviceListeners.get(deviceType);
            if (listener == null) {
                return;
            }
            if (added) {
                listener.onDeviceAdded(this, device);
            } else {
                listener.onDeviceRemoved(this, device, 0);
            }
        });
    }
}
