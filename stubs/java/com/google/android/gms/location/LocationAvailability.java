/*
 * Stand-in for com.google.android.gms.location.LocationAvailability (play-services-location, not
 * served at 8.4.0). Made by LocationServices.FusedLocationApi from the device's location providers.
 */
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
