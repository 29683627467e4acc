package android.support.v7.media;

import android.content.Context;

import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the support library's MediaRouter (mediarouter-v7 is served at no version). Its
 * routes are the cast devices that the host, a run or a test, adds with {@link #addRoute} and
 * takes away with {@link #removeRoute}, on the main thread; each route's device is a
 * RemoteMediaPlayer. Callbacks hear of both at once.
 */
public class MediaRouter {

    private static final MediaRouter sInstance = new MediaRouter();
    private static final List<RouteInfo> sRoutes = new CopyOnWriteArrayList<RouteInfo>();
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();

    public static MediaRouter getInstance(Context context) {
        return sInstance;
    }

    /** Host: a cast device with this id and name is found on the network. */
    public static RouteInfo addRoute(String id, String name) {
        RouteInfo route = new RouteInfo(id, name);
        sRoutes.add(route);
        for (Callback callback : sInstance.mCallbacks) {
            callback.onRouteAdded(sInstance, route);
        }
        return route;
    }

    /** Host: the device is gone from the network. */
    public static void removeRoute(RouteInfo route) {
        if (sRoutes.remove(route)) {
            for (Callback callback : sInstance.mCallbacks) {
                callback.onRouteRemoved(sInstance, route);
            }
        }
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<RouteInfo>(sRoutes);
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /** No client is ever added to this router, so there is none to take off. */
    public void removeRemoteControlClient(Object remoteControlClient) {
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {

        private final String mId;
        private final String mName;
        private final RemoteMediaPlayer mRemoteMediaPlayer = new RemoteMediaPlayer();

        RouteInfo(String id, String name) {
            mId = id;
            mName = name;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        /** The receiver device behind this route. */
        public RemoteMediaPlayer getRemoteMediaPlayer() {
            return mRemoteMediaPlayer;
        }
    }
}
