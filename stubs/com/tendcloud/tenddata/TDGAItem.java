// Stand-in for the TalkingData SDK's TDGAItem: each call becomes one log line.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
    public static void onPurchase(String item, int itemNumber, int priceInVirtualCurrency) {
        Log.i(TalkingDataGA.TAG, "onPurchase " + item + " " + itemNumber + " " + priceInVirtualCurrency);
    }
}
