package com.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils {

    /** A random UUID made on the first call and kept in the app's preferences for every later one. */
    public static String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() updates the in-memory preferences at once and writes the file later, so
            // later calls get this UUID.
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
