/*
 * A global switch: HttpClient logs each response only while enabled is true.
 */
package app.http;

public class LogSettings {

    public static boolean enabled;
}
