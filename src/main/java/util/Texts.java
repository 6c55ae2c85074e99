/*
 * Small string builders for log and event text. Also sends a one-entry map to Flutter through
 * GlassesDevice.emit and logs errors.
 */
package util;

import android.util.Log;

import app.glasses.GlassesDevice;

import collections.MapUtils;

import core.NamedValue;

// Text helpers shared by the glasses code.
public final class Texts {

    /** Sends {key: value} to Flutter as the given event. */
    public static void sendEvent(String key, Object value, GlassesDevice device, String event) {
        // mapOf keeps the single pair, so Flutter receives a one-entry map, and a null value stays
        // null.
        device.emit(MapUtils.mapOf(new NamedValue(key, value)), event);
    }

    public static String concat2(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendInt(int value, String prefix) {
        // The prefix comes first although it is the second parameter: appendInt(5, "n=") gives
        // "n=5".
        return prefix + value;
    }

    public static String wrapInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static void logError(String message, Throwable error, String tag) {
        // The error's toString follows the message with no separator, and the stack trace is
        // logged too.
        Log.e(tag, message + error, error);
    }
}
