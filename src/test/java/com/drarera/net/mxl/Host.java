package com.drarera.net.mxl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.drarera.net.mxl.service.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Plays the device and the system for the app under Robolectric, for the start command and the
 * tests: the server stand-in behind the proxy setting, media info for any stream, a location and
 * its address (the network's and the SIM's country too), and the app's services, created, started, bound and stopped as the system would.
 * Location properties: latitude, longitude, street, locality, postal_code, country_code,
 * country_name.
 */
public final class Host {
    public static StandInServer server;

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final Set<String> STOPPED = new HashSet<>();
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    private static ActivityController<MainActionBarActivity> sLauncher;
    private static int sStartId;

    private Host() {
    }

    public static void start() throws Exception {
        server = StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        SERVICES.clear();
        // The first bitmap work sets up the native graphics; it has to happen on this thread,
        // before the app's background tasks decode images.
        File png = File.createTempFile("host", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(png.getPath());
        png.delete();

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 100));
        // The device's players keep the platform's state rules: a call in a wrong state throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("latitude", "40.7128")));
        location.setLongitude(Double.parseDouble(System.getProperty("longitude", "-74.0060")));
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso(System.getProperty("country_code", "US").toLowerCase(Locale.US));
        shadowOf(telephony).setSimCountryIso(System.getProperty("country_code", "US").toLowerCase(Locale.US));
        Address address = new Address(Locale.US);
        address.setAddressLine(0, System.getProperty("street", "1 Main Street"));
        address.setLocality(System.getProperty("locality", "New York"));
        address.setPostalCode(System.getProperty("postal_code", "10001"));
        address.setCountryCode(System.getProperty("country_code", "US"));
        address.setCountryName(System.getProperty("country_name", "United States"));
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        DeviceGeocoder.address = address;
        // The device draws with OpenGL ES 2, which the map needs.
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);

        // The system creates the audio service when a screen binds to it.
        bindable(AudioService.class);
    }

    public static void stop() {
        for (ActivityController<? extends Activity> activity : new ArrayList<>(OPENED)) {
            close(activity);
        }
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
        STOPPED.clear();
        sLauncher = null;
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The running instance of the service, created if needed. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) controller(type.getName()).get();
    }

    /** The launcher as the home screen opens it, switched to a drawer section (0 Home ... 5 TV). */
    public static MainActionBarActivity launch(int section) throws InterruptedException {
        sLauncher = Robolectric.buildActivity(MainActionBarActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActionBarActivity activity = sLauncher.get();
        settle(500);
        if (section != 0) {
            // As a tap on the drawer's row does.
            activity.mMenuListFragment.switchFragment(section);
            settle(500);
        }
        return activity;
    }

    /** The launcher that launch opened, to rebuild it as a configuration change does. */
    public static ActivityController<MainActionBarActivity> launcher() {
        return sLauncher;
    }

    /**
     * The activity that a started intent names, shown over the launcher as the system does: the
     * launcher pauses, and the new window's surfaces are created.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        sLauncher.pause();
        ActivityController<T> activity = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        OPENED.add(activity);
        showSurfaces(activity.get(), true);
        settle(200);
        return activity;
    }

    /** Back from an opened activity: it finishes, its surfaces go, and the launcher resumes. */
    public static void close(ActivityController<? extends Activity> activity) {
        OPENED.remove(activity);
        activity.pause();
        showSurfaces(activity.get(), false);
        sLauncher.resume();
        activity.stop().destroy();
    }

    /** The device turned to this orientation ("+land" or "+port"), as the system tells the activity. */
    public static void rotate(ActivityController<? extends Activity> activity, String orientation) throws InterruptedException {
        RuntimeEnvironment.setQualifiers(orientation);
        activity.configurationChange();
        settle(300);
    }

    /** The window's surfaces are created as it shows, and go when it hides (or the screen goes off). */
    public static void showSurfaces(Activity activity, boolean shown) {
        for (SurfaceView surface : surfaces(activity.getWindow().getDecorView(), new ArrayList<>())) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (shown) {
                    callback.surfaceCreated(holder);
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
    }

    /** Settles until the condition holds, for at most the given time; true if it held. */
    public static boolean settleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            settle(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets the main looper, the background tasks and the services run for about this time. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            deliverServiceCalls();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        deliverServiceCalls();
    }

    /** The device's geocoder backend (see robolectric.properties): it knows one address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
        }
    }

    private static List<SurfaceView> surfaces(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<? extends Service> service = controller(type.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.get().onBind(new Intent(app, type)));
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> controller(String className) {
        ServiceController<? extends Service> service = SERVICES.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(className, service);
        }
        return service;
    }

    /**
     * The service an intent names, or the one whose intent filter takes its action; null for
     * another app's service, which isn't on this device.
     */
    private static String className(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    private static void deliverServiceCalls() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (className(intent) != null) {
                STOPPED.remove(className(intent));
                controller(className(intent)).withIntent(intent).startCommand(0, ++sStartId);
            }
        }
        while ((intent = app.getNextStoppedService()) != null) {
            if (SERVICES.containsKey(className(intent))) {
                STOPPED.add(className(intent));
            }
        }
        // A finished launcher is destroyed, and its screens unbind.
        if (sLauncher != null && sLauncher.get().isFinishing() && !sLauncher.get().isDestroyed()) {
            sLauncher.pause().stop().destroy();
        }
        // A stopped service that is bound keeps running until its screens unbind.
        if (app.getBoundServiceConnections().isEmpty()) {
            for (String className : STOPPED) {
                SERVICES.remove(className).destroy();
                if (className.equals(AudioService.class.getName())) {
                    bindable(AudioService.class);
                }
            }
            STOPPED.clear();
        }
    }
}
