/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location, not served
 * at 8.4.0). API is a real play-services-base 8.4.0 Api, so the real GoogleApiClient.Builder
 * accepts it and builds its client; that client connects as soon as it is asked to (no Play
 * services process is involved). FusedLocationApi answers from the host's android.location.LocationManager: the newest
 * last known location of its enabled providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class LocationServices {

    private static final Api.zzc<Client> CLIENT_KEY = new Api.zzc<Client>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>(
            "LocationServices.API", new Api.zza<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client zza(Context context, Looper looper, zzf settings,
                                  Api.ApiOptions.NoOptions options,
                                  GoogleApiClient.ConnectionCallbacks callbacks,
                                  GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // The settings, options and failure listener are ignored, so this client never
                    // reports a failed connection, which the Play services client does, for
                    // example when Play services is missing.
                    return new Client(looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Unlike Play services, which returns its own fused fix, this returns the last known
            // location with the latest time among the enabled android.location providers, or null
            // when none has one.
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        @Override
        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            // True whenever GPS or network is enabled, even with no fix yet, whereas Play services
            // reports whether a reasonably recent location is known.
            return new LocationAvailability(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
    };

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The client GoogleApiClient keeps for API: connected as soon as it is asked to connect. */
    static final class Client implements Api.zzb {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        Client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        /** Reports the connection on the client's handler thread, as GoogleApiClient requires. */
        @Override
        public void zza(final GoogleApiClient.zza progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    progress.zza(new ConnectionResult(ConnectionResult.SUCCESS, null));
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        /** GoogleApiClient asks for the service once the binding is reported; it is there at once. */
        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
