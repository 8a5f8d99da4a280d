// Stand-in for the TalkingData SDK's TDGAAccount: each call becomes one log line.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return new TDGAAccount();
    }

    public void setGameServer(String gameServer) {
        Log.i(TalkingDataGA.TAG, "setGameServer " + gameServer);
    }

    public void setAccountName(String accountName) {
        Log.i(TalkingDataGA.TAG, "setAccountName " + accountName);
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "setLevel " + level);
    }
}
