/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (play-services-location,
 * which is not served at 8.4.0 and cannot be mixed with the 8.4.0 ads/base family). Only the two
 * calls the tree makes; LocationServices.FusedLocationApi answers them.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play services' interface also declares requestLocationUpdates and removeLocationUpdates; only
 * these two calls exist here.
 */
public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);

    LocationAvailability getLocationAvailability(GoogleApiClient client);
}
