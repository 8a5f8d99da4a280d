// Stand-in for the TalkingData SDK's TalkingDataGA: each call becomes one log line; nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init " + appId + " " + channelId);
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }
}
