// Stand-in for Flutter's MethodChannel (not served by any registry here): prints each call and keeps it for the caller to read.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;

public class MethodChannel {
    /** Every call made on this channel, in order: {method, arguments}. */
    public final List<Object[]> calls = new ArrayList<>();

    public synchronized void invokeMethod(String method, Object arguments) {
        System.out.println(method + " " + arguments);
        calls.add(new Object[]{method, arguments});
    }

    /** The answer to one call from Flutter. */
    public interface Result {
        void success(Object result);
    }
}
