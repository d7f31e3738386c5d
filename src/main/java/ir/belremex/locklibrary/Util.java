/*
 * Static logging helper whose empty body makes every call a no-op.
 */
package ir.belremex.locklibrary;

public class Util {

    public static void log(String TAG, String log) {
    }

}
