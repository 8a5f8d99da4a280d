/*
 * Connects a Unity game to Facebook login, Google Play billing, TalkingData and AppsFlyer from
 * inside the Unity activity. Unity calls the public methods. Results go back to Unity as a single
 * "KIND|content" string sent to the SDKAdapter object's OnMessage method. onCreate builds the
 * Facebook callback manager, the billing processor and the analytics clients, and onActivityResult
 * and the purchase methods need them in place first. The isBind flag is shared between bind() and
 * the Facebook login callback. The TalkingData account from setTDAccount must exist before the
 * server, name and level setters do anything.
 */
package com.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper extends UnityPlayerActivity implements BillingProcessor.IBillingHandler {

    private static final String GO_NAME = "SDKAdapter";
    private static final String METHOD_NAME = "OnMessage";

    private static final String TAG = "HELPER";

    private BillingProcessor bp;
    /**
     * Set only by bind() and cleared by whichever Facebook callback fires next. It decides whether
     * that result is reported as LOGIN_* or BIND_*.
     */
    private boolean isBind = false;

    private CallbackManager callbackManager;
    private AppEventsLogger logger;
    private TDGAAccount account;
    /**
     * Starts true, so log() writes every message at verbose level.
     */
    private boolean isDebug = true;

    private void log(String msg) {
        if (isDebug) Log.v(TAG, msg);
    }

    /**
     * The kind and content are joined with "|", and content may hold its own commas. For example,
     * kind "LOGIN_CANCEL" with empty content is sent as "LOGIN_CANCEL|".
     */
    private void sendMessageToUnity(String kind, String content) {
        UnityPlayer.UnitySendMessage(GO_NAME, METHOD_NAME, kind + "|" + content);
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip label is "playerId" whatever text is copied.
        ClipData clip = ClipData.newPlainText("playerId", text);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Called from onCreate, before any Unity call can arrive. The fields assigned here are
     * dereferenced later without null checks, except bp in onDestroy.
     */
    private void initSDK() {
        // 初始化Facebook
        logger = AppEventsLogger.newLogger(this);
        
        callbackManager = CallbackManager.Factory.create();
        // This one callback serves both fbLogin and bind. isBind tells the two flows apart.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        String token = accessToken.getToken();
                        String userid = accessToken.getUserId();

                        // Login results carry the prefix "2," to mark Facebook, while guestLogin
                        // uses "1,". Token "abc" and user "42" give "LOGIN_SUCCEED|2,abc,42" for a
                        // login, or "BIND_SUCCEED|abc,42" for a bind.
                        if (!isBind) {
                            sendMessageToUnity("LOGIN_SUCCEED", "2," + token + "," + userid);
                        } else {
                            // Cleared before sending, so the next Facebook result is reported as a
                            // plain login again.
                            isBind = false;
                            sendMessageToUnity("BIND_SUCCEED", token + "," + userid);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!isBind) {
                            sendMessageToUnity("LOGIN_CANCEL", "");
                        } else {
                            isBind = false;
                            sendMessageToUnity("BIND_CANCEL", "");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (!isBind) {
                            // The Unity content is the exception's localized message.
                            sendMessageToUnity("LOGIN_FAILED", exception.getLocalizedMessage());
                        } else {
                            isBind = false;
                            sendMessageToUnity("BIND_FAILED", exception.getLocalizedMessage());
                        }
                    }
                });

        // 初始化google
        bp = new BillingProcessor(this, "", this);

        /*
        * 初始化TalkingData
        */
        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "google play");

        //初始化 appsflyer
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) { }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) { }

            @Override
            public void onAttributionFailure(String errorMessage) {}
        };
        // Every method of the conversion listener is empty, so conversion and attribution data are
        // received but ignored.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(getApplication());
    }

    public void guestLogin() {
        // The device UUID from Utils is sent as "1,<id>" with no network call.
        String device_id = Utils.getDeviceUUID(this);
        sendMessageToUnity("LOGIN_SUCCEED", "1," + device_id);
    }

    public void fbLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out. That case starts the interactive login, whose
        // result arrives later through the callback registered in initSDK.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            String token = accessToken.getToken();
            String userid = accessToken.getUserId();
            // Same "2,token,userid" form as the callback path.
            sendMessageToUnity("LOGIN_SUCCEED", "2," + token + "," + userid);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void bind() {
        isBind = true;
        // Logging out first forces a fresh Facebook login, and the flag set above makes its
        // outcome a BIND_* message.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    /**
     * The JSON must contain "product_id". If bp.purchase returns false, PURCHASE_FAILED is sent
     * with "0". Malformed JSON is only logged and Unity gets no reply. A successful purchase is
     * reported later by onProductPurchased.
     */
    public void purchase(String json) {
        log("purhcase: " + json);
        try {
            JSONObject jo = new JSONObject(json);
            String pid = jo.getString("product_id");
            if (!bp.purchase(this, pid)) {
                sendMessageToUnity("PURCHASE_FAILED", "0");
            }
        } catch (JSONException e) {
            log("Purchase failed:" + e.getMessage());
        }
    }

    public void upload(String json, int type) {
        try {
            // The JSON is parsed before the type is checked, so invalid JSON aborts every type,
            // including the ones that read no fields. Types without a branch do nothing.
            JSONObject jo = new JSONObject(json);

            if (type == 1) {//登陆
                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(this, "af_login", eventValue);
                trackEvent("af_login");
            } else if (type == 2) { //注册
                logger.logEvent("fb_mobile_complete_registration");

                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(this, "af_complete_registration", eventValue);
                trackEvent("af_choose_career");
                trackEvent("af_input_name");
                trackEvent("af_complete_registration");
            }else if (type == 3) { //升级
                String roleLV = jo.getString("role_level");

                Bundle params = new Bundle();
                params.putString("fb_mobile_level_achieved", roleLV);
                logger.logEvent("fb_mobile_level_achieved", params);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", roleLV);
                AppsFlyerLib.getInstance().trackEvent(this, "af_level_achieved", eventValue);
            } else if (type == 6) { // buy fund
                // The fund event fires only when "p_sid" is the string "4". A missing key throws
                // and is logged.
                if ("4".equals(jo.getString("p_sid"))) {
                    trackEvent("af_fund_invest");
                }
            } else if (type == 9) { //抽卡
                String gacha = jo.getString("gacha");
                // The value is appended to the event name, so gacha "10" yields "af_gacha10".
                trackEvent("af_gacha" + gacha);
            }else if (type == 14) { //充值完成
                trackEvent("af_payment_user");
            }else if (type == 17) { // af_login_reward
                String day = jo.getString("day");
                // Works the same way as gacha: day "3" yields "af_login_reward3".
                trackEvent("af_login_reward" + day);
            }
        }catch (JSONException e){
            log("upload failed:" + e.getMessage());
        }
    }

    public void setTDEvent(String eventName){
        TalkingDataGA.onEvent(eventName);
    }

    public void setTDAccount(String userId){
        // The returned account is kept for the setters below. Until this runs they silently do
        // nothing.
        account = TDGAAccount.setAccount(userId);
    }

    public void setTDServer(String server){
        if (account != null){
            account.setGameServer(server);
        }
    }
    public void setTDName(String name){
        if (account != null){
            account.setAccountName(name);
        }
    }
    public void setTDLevel(int level){
        if (account != null){
            account.setLevel(level);
        }
    }

    public void setTDReward(String type, int count){
        // TalkingData takes the count before the currency type, the reverse of this method's
        // parameters.
        TDGAVirtualCurrency.onReward(count, type);
    }

    public void setTDConsume(String name, int price){
        // The quantity is always 1 and the price is passed as given.
        TDGAItem.onPurchase(name, 1, price );
    }

    //appsflyer event
    public void trackEvent(String eventName){
        // An empty parameter map is sent, so the event carries only its name.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(this,eventName,eventValue);
    }

    public void trackFlyer(String eventName, HashMap<String, Object> eventValue) {
        AppsFlyerLib.getInstance().trackEvent(this, eventName, eventValue);
    }

    /**
     * Expects the keys "pid", "price" and "currency". The price is forwarded as a string, not as a
     * number.
     */
    public void trackPurchase(String json) {
        try{
            JSONObject jo = new JSONObject(json);
            String pid = jo.getString("pid");
            String price = jo.getString("price");
            String currency = jo.getString("currency");

            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_content_id", pid); // Product ID
            eventValues.put ("af_revenue", price); // Purchase Amount
            eventValues.put ("af_currency", currency);
            AppsFlyerLib.getInstance().trackEvent(this, "af_purchase", eventValues);

        }catch (JSONException e){
            log("track failed:" + e.getMessage());
        }
    }

    /* 谷歌充值 */
    @Override
    public void onBillingInitialized() {
        log("In app billing init succeed!");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        log("Purchase succeed: " + productId);
        // The purchase is consumed before Unity is told, so the same product can be bought again.
        bp.consumePurchase(productId);
        PurchaseInfo info =  details.purchaseInfo;
        // Product "gem1" with data D and signature S gives "PURCHASE_SUCCEED|gem1%D#S".
        String receipt = info.responseData + "#" + info.signature;
        sendMessageToUnity("PURCHASE_SUCCEED", productId + "%" + receipt);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        log("Purchase failed: " + errorCode);
        // The error code is sent as decimal text. purchase() sends "0" on the same channel when
        // the purchase fails to start.
        sendMessageToUnity("PURCHASE_FAILED", Integer.toString(errorCode));
    }

    /* 生命周期 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSDK();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login and billing both finish through activity results, so each result goes to
        // both handlers before the base class.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        bp.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The null check covers an activity destroyed before initSDK created the processor.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }
}
