/*
 * Shared SDK constants: intervals in milliseconds, intent extra keys, call-source values, and a
 * settable key that GeolocationFetcher appends to its request URL.
 */
package com.elvador.linonesdkandroid;

public class Constants {
    static final String LINSDK_VERSION = "4.5_Test";
    public static final long UPDATECAMPIGNLISTTIME = 4 * 60 * 60 * 1000;
    public static final long CALLAFTERTENMINUTES = 10 * 60 * 1000;
    public static final long CALLAFTERHOURLINSDKSERVICE = 60 * 60 * 1000;
    /**
     * Counts days, not milliseconds like the intervals above.
     */
    public static final long VERIFYPUBCODEDAYSAFTER = 7;
    public static final String CALLADSOURCE = "ad_call";
    public static final String CALLADSOURCESYSTEM = "system";
    public static final String INTENT_KEYS_CALL_SOURCE = "callAdSource";
    public static final String INTENT_KEYS_CONTENT_URL = "adContentURL";
    public static String geoLocationApikey = "";
}
