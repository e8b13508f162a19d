/*
 * Stands in for com.baidu.location.LocationClient (Baidu location SDK): locates through Android's
 * LocationManager (network, and satellites when the option allows) and hands each fix, with its
 * address from the Geocoder when asked for, to the registered listeners on the main thread. When
 * no provider can be used, a fix of type 167 is handed on.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                stop();
            }
            deliver(location);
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        boolean requested = false;
        try {
            for (String provider : providers()) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, systemListener,
                            Looper.getMainLooper());
                    requested = true;
                }
            }
        } catch (SecurityException e) {
            requested = false;
        }
        if (!requested) {
            stop();
            final BDLocation failed = new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE,
                    Double.MIN_VALUE, new Address(null, null));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(failed);
                }
            });
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(systemListener);
    }

    private String[] providers() {
        if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
            return new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        }
        return new String[]{LocationManager.NETWORK_PROVIDER};
    }

    private void deliver(final Location location) {
        final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // The Geocoder may go to the network, so the address is looked up off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = new Address(null, null);
                if (option.needAddress && Geocoder.isPresent()) {
                    try {
                        List<android.location.Address> found = new Geocoder(context).getFromLocation(
                                location.getLatitude(), location.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            address = new Address(found.get(0).getLocality(), found.get(0).getSubLocality());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final BDLocation bdLocation = new BDLocation(type, location.getLatitude(), location.getLongitude(),
                        address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners(bdLocation);
                    }
                });
            }
        }).start();
    }

    private void notifyListeners(BDLocation location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
