package me.zensanex.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import me.zensanex.core.dispatch.Dispatch;
import me.zensanex.core.dispatch.DispatchQueue;
import me.zensanex.core.utils.Logger;

/**
 * Finds where the device is and the address there. Detection starts when the object is made; the
 * listener hears the result once, on the main thread: the place name ("City, Country") with the
 * coordinates, or a null name when no address was found. The address parts stay readable
 * afterwards.
 */
public class MyLocation {
    private static final String TAG = MyLocation.class.getSimpleName();

    public interface MyLocationListener {
        void onDetect(String location, double latitude, double longitude);
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MyLocationListener myLocationListener;

    private String addressField;
    private String cityNameField;
    private String countryNameField;
    private String countryCodeField;
    private String postalCode;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            findAddress(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public MyLocation(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestLocation();
    }

    /**
     * Results are always delivered through the main Looper, so a listener set right after the
     * constructor never misses one.
     */
    public void setMyLocationListener(MyLocationListener myLocationListener) {
        this.myLocationListener = myLocationListener;
    }

    /**
     * The network provider is preferred, then GPS. A position the provider already knows is used
     * at once; otherwise one fresh fix is requested. With neither provider enabled, or without
     * the location permission, nothing is found.
     */
    private void requestLocation() {
        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            deliver(null, 0, 0);
            return;
        }
        try {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                findAddress(lastKnown);
            } else {
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "No location permission: " + e.getMessage());
            deliver(null, 0, 0);
        }
    }

    /**
     * Reverse geocoding is network work, so it runs off the main thread.
     */
    private void findAddress(final Location location) {
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        DispatchQueue.execute(new Dispatch() {
            private Address address;

            @Override
            public void process() {
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Logger.e(TAG, "Address lookup failed: " + e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                String name = null;
                if (address != null) {
                    addressField = join(address.getSubThoroughfare(), address.getThoroughfare(), " ");
                    cityNameField = address.getLocality();
                    countryNameField = address.getCountryName();
                    countryCodeField = address.getCountryCode();
                    postalCode = address.getPostalCode();
                    name = join(cityNameField, countryNameField, ", ");
                    if (name == null) {
                        name = address.getAddressLine(0);
                    }
                }
                deliver(name, latitude, longitude);
            }
        });
    }

    private void deliver(final String location, final double latitude, final double longitude) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myLocationListener != null) {
                    myLocationListener.onDetect(location, latitude, longitude);
                }
            }
        });
    }

    /**
     * Joins the non-empty parts; null when both are empty.
     */
    private static String join(String first, String second, String separator) {
        boolean hasFirst = first != null && !first.isEmpty();
        boolean hasSecond = second != null && !second.isEmpty();
        if (hasFirst && hasSecond) {
            return first + separator + second;
        }
        return hasFirst ? first : (hasSecond ? second : null);
    }

    public String getAddressField() {
        return addressField;
    }

    public String getCityNameField() {
        return cityNameField;
    }

    public String getCountryNameField() {
        return countryNameField;
    }

    public String getCountryCodeField() {
        return countryCodeField;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
