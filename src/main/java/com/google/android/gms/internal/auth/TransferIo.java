package com.google.android.gms.internal.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The project's stream helper and parsers for the glasses' file-transfer replies. A reply
 * payload starts with a little-endian 16-bit record count; a file list record is a length byte
 * and that many UTF-8 bytes of name; a temperature record is a little-endian signed 16-bit value
 * in tenths of a degree Celsius.
 */
public final class TransferIo {

    /** Copies the whole stream and returns the byte count. */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = input.read(buffer)) >= 0; total += n) {
            output.write(buffer, 0, n);
        }
        return total;
    }

    /** Whether the app may use the GATT connection (BLUETOOTH_CONNECT from API 31). */
    public static boolean hasConnectPermission(Context context) {
        return Build.VERSION.SDK_INT < 31
            || context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    /** The file names of a file-list payload. */
    public static ArrayList<String> fileNames(byte[] payload) {
        return names(payload, 2, FrameBytes.uint16At(0, payload));
    }

    /** Up to count length-prefixed UTF-8 names from offset; a record cut short ends the list. */
    public static ArrayList<String> names(byte[] payload, int offset, int count) {
        ArrayList<String> names = new ArrayList<>();
        while (names.size() < count && offset < payload.length) {
            int length = payload[offset] & 255;
            if (offset + 1 + length > payload.length) {
                break;
            }
            names.add(new String(payload, offset + 1, length, StandardCharsets.UTF_8));
            offset += 1 + length;
        }
        return names;
    }

    /** The temperatures (°C) of a temperature payload. */
    public static ArrayList<Float> temperatures(byte[] payload) {
        ArrayList<Float> temperatures = new ArrayList<>();
        int count = FrameBytes.uint16At(0, payload);
        for (int at = 2; temperatures.size() < count && at + 1 < payload.length; at += 2) {
            temperatures.add((short) FrameBytes.uint16At(at, payload) / 10f);
        }
        return temperatures;
    }

    /** The one temperature (°C) of a single-temperature payload, or null when it has none. */
    public static Float temperature(byte[] payload) {
        ArrayList<Float> temperatures = temperatures(payload);
        return temperatures.isEmpty() ? null : temperatures.get(0);
    }
}
