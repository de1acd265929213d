/*
 * Keeps the shared Navigator location tracker up to date from GPS and network fixes while clients
 * are bound. onCreate gets the LocationManager and builds the listener. It then seeds the tracker
 * from a cached fix, saves that fix's latitude and longitude to preferences and refreshes the
 * locality. Binding starts updates from both providers and unbinding stops them. Each fix that is
 * accepted updates the tracker and sends a message to every registered Handler whose request code
 * is 111.
 */
package pk.meltatec.seeker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationService extends Service {
    private LocationListener locationListener;
    /**
     * Static and public, and assigned only in onCreate, so it is null until the service has been
     * created.
     */
    public static LocationManager locationManager;
    /**
     * The binder has no methods of its own; binding only gives clients a handle while updates run.
     */
    private final IBinder binder = new LocationBinder();
    /**
     * Holds the last accepted fix. It stays null until the first live fix is accepted, and that
     * first fix always triggers a locality refresh. The cached fix read in onCreate is not stored
     * here.
     */
    private Location lastLocation = null;
    /**
     * Static, so registrations are shared by every instance. Each Handler maps to a request code,
     * and only code 111 gets a message.
     */
    static Map<Handler, Integer> handlerRequests = new HashMap<Handler, Integer>();

    @Override
    public IBinder onBind(Intent intent) {
        // A minimum time and distance of 0 ask for every update. Both providers feed the same
        // listener, so isBetterLocation decides between their fixes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // One removeUpdates call stops both providers, because the single listener was registered
        // for each.
        locationManager.removeUpdates(locationListener);
        return super.onUnbind(intent);
    }

    public class LocationBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Fixes that isBetterLocation rejects are dropped, so the tracker, the locality
                // and the handlers are left unchanged.
                if (Navigator.isBetterLocation(location, lastLocation)) {

                    // The locality is refreshed on the first accepted fix. After that it is
                    // refreshed only on a jump of more than 5000 m, and then with the new fix.
                    if (lastLocation == null) {

                        Navigator.updateLocationLocality(LocationService.this, location);

                    } else if (location.distanceTo(lastLocation) > 5000.0F) {

                        Navigator.updateLocationLocality(LocationService.this, location);

                    }

                    lastLocation = location;

                    // The coordinates are stored as strings in decimal degrees, in the format that
                    // Location.convert produces for FORMAT_DEGREES.
                    Navigator.locationTracker.latitude = Location.convert(lastLocation.getLatitude(), Location.FORMAT_DEGREES);
                    Navigator.locationTracker.longitude = Location.convert(lastLocation.getLongitude(), Location.FORMAT_DEGREES);

                    for (Handler handler : handlerRequests.keySet()) {
                        // The locality is refreshed once for each handler with code 111, and then
                        // that handler gets a message with what 111 and obj 100.
                        if (handlerRequests.get(handler) == 111) {

                            Navigator.updateLocationLocality(LocationService.this, location);

                            handler.sendMessage(handler.obtainMessage(111, 100));
                        }
                    }
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Seeds the tracker before any live update arrives. GPS is tried first, and the network
        // provider only when GPS has no cached fix.
        Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnownLocation == null) {

            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {

            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // When neither provider has a cached fix, the tracker and preferences stay untouched until
        // the first live fix.
        if (lastKnownLocation != null) {

            Navigator.locationTracker.latitude = Location.convert(lastKnownLocation.getLatitude(), Location.FORMAT_DEGREES);
            Navigator.locationTracker.longitude = Location.convert(lastKnownLocation.getLongitude(), Location.FORMAT_DEGREES);

            Log.e("synchronized", "locationPrefs - onCreate LocationService");
            // Locks the shared preferences object so this write is serialised with other code that
            // synchronises on it. commit writes synchronously.
            synchronized (Navigator.locationPrefs) {
                Navigator.locationPrefs.edit().putString("Lat", Navigator.locationTracker.latitude).putString("Long", Navigator.locationTracker.longitude).commit();
            }

            Navigator.updateLocationLocality(LocationService.this, lastKnownLocation);
        }
    }
}
