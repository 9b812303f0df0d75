/*
 * Holds one latitude and longitude pair in public static fields, both zero until some caller
 * assigns them.
 */
package app.util;

public class Coordinates {

    public static double latitude = 0;
    public static double longitude = 0;

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }
}
