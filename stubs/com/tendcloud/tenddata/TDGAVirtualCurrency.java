// Stand-in for the TalkingData SDK's TDGAVirtualCurrency: each call becomes one log line.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onReward(int amount, String reason) {
        Log.i(TalkingDataGA.TAG, "onReward " + amount + " " + reason);
    }
}
