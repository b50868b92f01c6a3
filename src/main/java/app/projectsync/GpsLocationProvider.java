/*
 * Collects a best-effort location during a fixed scan window. startGpsScan registers this listener
 * with whichever of the GPS and network providers are enabled and seeds the result with their last
 * known fixes. Every later callback goes through the same comparison that keeps the best fix so
 * far. A main-looper timer removes the updates after sixty seconds, and a new startGpsScan can
 * then open another window.
 */
package app.projectsync;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ch.ergon.android.util.Logger2;

public class GpsLocationProvider implements LocationListener {

    private static final Logger2.LogTag logger = new Logger2.LogTag(GpsLocationProvider.class);
    private Context context;
    private LocationManager locationManager;
    private Location bestLocation;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    /**
     * Set when a window starts and cleared only by the timer, so start requests within the
     * sixty-second window are ignored.
     */
    private boolean scanRunning = false;
    private double latitude;
    private double longitude;
    private boolean providersStarted = false;

    /**
     * startProviders calls this from its finally block, so a window opens even when no provider
     * was enabled or permission was missing. New scans are then blocked for the full minute.
     */
    private void startScanWindow() {
        scanRunning = true;
        Handler scanTimer = new Handler(Looper.getMainLooper());
        scanTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopGpsScan();
                scanRunning = false;
                logger.debug("GPS", "stop gps scan");
            }
        }, 60 * 1000);
    }


    private boolean equalsNullSafe(String a, String b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Requires startGpsScan to have set the context first. Each enabled provider is asked for
     * updates at most every 30 seconds or 10 metres of movement. A missing location permission
     * raises SecurityException, which is logged.
     */
    private void startProviders() {

        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                logger.debug("GPS", "GPS and Network not enabled");
            } else {
                providersStarted = true;
                logger.debug("GPS", "GPS enabled: " + gpsEnabled);

                if (gpsEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 10, this);
                    logger.debug("GPS Enabled", "GPS Enabled");

                    if (locationManager != null) {
                        Location lastKnownLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        logger.debug("GPS", "getting last gps location " + lastKnownLocationGps);
                        updateBestLocation(lastKnownLocationGps);
                    }
                }
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 10, this);
                    logger.debug("GPS", "Network");

                    if (locationManager != null) {
                        Location lastKnownLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        logger.debug("GPS", "getting last network location " + lastKnownLocationNetwork);
                        updateBestLocation(lastKnownLocationNetwork);
                    }
                }
            }
        } catch (SecurityException ex) {
            logger.warn("insufficient permissions", ex);
        } finally {
            startScanWindow();
        }
    }


    /**
     * Null fixes are ignored; getLastKnownLocation returns null when nothing is cached. Otherwise
     * the fix replaces the best one only if isBetterLocation accepts it, and the latitude and
     * longitude are copied from it.
     */
    private void updateBestLocation(Location loc) {
        if (null == loc) {
            return;
        }

        if (!isBetterLocation(loc, bestLocation)) {
            return;
        }

        logger.debug("GPS", "updateBestLocation " + loc);
        bestLocation = loc;

        latitude = loc.getLatitude();
        longitude = bestLocation.getLongitude();
    }

    public Location getBestLocation() {
        return bestLocation;
    }


    /**
     * Time is checked first: a fix more than two minutes newer always wins, and one more than two
     * minutes older always loses. Within that band, a smaller getAccuracy value means a tighter
     * error radius. Example: a new accuracy of 20 against a best of 50 gives a delta of -30, which
     * is accepted. A newer fix at 60 against 50 gives a delta of 10, which is accepted only from
     * the same provider. A newer fix with a delta above 200 is rejected.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        final int TWO_MINUTES = 120000;
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The int cast drops the fraction, so 50.4 against 50.0 gives a delta of 0 and counts as
        // equal accuracy.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = equalsNullSafe(location.getProvider(),
                currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    public void startGpsScan(Context context) {
        logger.debug("GPS", "start gps scan request");
        this.context = context;
        if (!scanRunning) {
            logger.debug("GPS", "start gps scan");
            startProviders();
        }
    }

    /**
     * Does nothing if startProviders never set the location manager. It leaves scanRunning
     * unchanged, so a manual stop still blocks new scans until the timer fires.
     */
    public void stopGpsScan() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException ex) {
                logger.warn("insufficient permissions", ex);
            }
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        updateBestLocation(loc);
        logger.debug("GPS", "onLocationChange " + loc);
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
