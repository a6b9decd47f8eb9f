/*
 * Reads the position in one call and lets a later listener callback refresh it. getLocation checks
 * permission, providers and cached fixes, registers this object for one fresh fix per provider it
 * tries, and stores any cached fix through setLocation. onLocationChanged stores the fresh fix the
 * same way when it arrives on the main thread. The getters read that shared Location, so call
 * getLocation before them and stopUsingGPS once no fresh fix is wanted.
 */
package mellebex.benincapp.Gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import mellebex.benincapp.Utils.Constants;

/**
 * One-shot reader of the phone's position: getLocation takes the last known fix of the GPS or
 * network provider and asks each for one fresh fix, kept for the next call (stopUsingGPS cancels
 * it). Without the location permission
 * or any enabled provider it returns null and canGetLocation is false; it never throws.
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;
    /**
     * Reset to false at the start of each getLocation call and set true once a provider is found
     * enabled, even when no fix follows.
     */
    private boolean canGetLocation = false;
    /**
     * Stays 0.0 until a first fix is stored.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    public Location getLocation() {
        canGetLocation = false;
        try {
            // Either the fine or the coarse grant is enough to go on.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                return null;
            }
            canGetLocation = true;
            Location found = null;
            if (isGPSEnabled) {
                // The request is made before the cached fix is read, so a fresh fix still arrives
                // later even when a cached one is returned now.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
                found = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is tried only when GPS gave no cached fix, so with a cached GPS
            // fix no network request is made.
            if (found == null && isNetworkEnabled) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
                found = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (found != null) {
                setLocation(found);
            }
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d("beninca", e.toString());
            }
        }
        // Returns the stored Location, not only this call's find: with no cached fix it is the one
        // kept from an earlier call or callback, or null if there is none.
        return location;
    }

    private void setLocation(Location l) {
        location = l;
        latitude = l.getLatitude();
        longitude = l.getLongitude();
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Without a stored fix this returns the last value kept, 0.0 at first.
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /**
     * Cancels the fix asked by getLocation, if it has not arrived.
     */
    public void stopUsingGPS() {
        try {
            if (locationManager != null) {
                // Both single requests use this listener, so one call cancels either.
                locationManager.removeUpdates(this);
            }
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d("beninca", e.toString());
            }
        }
    }

    @Override
    public void onLocationChanged(Location l) {
        if (l != null) {
            setLocation(l);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
