/*
 * Lets tests drive the map SDK's positioning by hand. Each real client's listener is kept in a
 * static map, and started clients are kept in an insertion-ordered set. startLocation adds a
 * client to that set; stopLocation and onDestroy remove it. fix then hands a location, on the
 * calling thread, to the listener of every client still in the set.
 */
package com.misavan.mfanbike;

import android.app.Notification;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's positioning under Robolectric (no GPS, no network): the real location client keeps its listener
 * here, and {@link #fix} hands a location to every client that has been started and not stopped since.
 */
@Implements(AMapLocationClient.class)
public class LocationShadow {
    /**
     * These are static so tests can look a client up in them. background is filled by
     * enableBackgroundLocation, and nothing here removes from it.
     */
    public static final Set<AMapLocationClient> started = new LinkedHashSet<>(), background = new LinkedHashSet<>();
    private static final Map<AMapLocationClient, AMapLocationListener> listeners = new HashMap<>();
    @RealObject private AMapLocationClient client;

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) { listeners.put(client, listener); }

    @Implementation
    protected void startLocation() { started.add(client); }

    @Implementation
    protected void stopLocation() { started.remove(client); }

    @Implementation
    protected void enableBackgroundLocation(int id, Notification notification) { background.add(client); }

    @Implementation
    protected void onDestroy() { started.remove(client); }

    public static AMapLocation location(double longitude, double latitude, String address) {
        AMapLocation location = new AMapLocation("gps");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAddress(address);
        return location;
    }

    public static void fix(AMapLocation location) {
        // Iterates a copy, so a listener that starts or stops a client during delivery does not
        // disturb the loop. A started client that has no listener is skipped.
        for (AMapLocationClient client : new ArrayList<>(started)) {
            AMapLocationListener listener = listeners.get(client);
            if (listener != null) listener.onLocationChanged(location);
        }
    }
}
