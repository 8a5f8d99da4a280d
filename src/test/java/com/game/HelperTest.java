/*
 * Robolectric tests that drive the launcher activity Helper and check what it reports. Each SDK
 * class it calls writes a log line instead of doing work. The tests read those lines back from
 * ShadowLog by tag, and the messages sent to Unity come from the "Unity" tag. Sign-in, bind and
 * purchase screens are answered with answer(), which sends a result code and extras to the
 * activity. Each test starts from a freshly set-up activity on which logout() has been called.
 */
package com.game;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;

import com.alsario.zy.resources.R;
import com.anjlab.android.iab.v3.BillingProcessor;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * Built again for each test instance; launch is the manifest's launcher intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    private ActivityController<Helper> controller;
    private Helper helper;

    @Before
    public void start() {
        // logout() runs before every test because AccessToken keeps the current token in a static
        // field that outlives one activity.
        controller = Robolectric.buildActivity(Helper.class, launch).setup();
        helper = controller.get();
        helper.logout();
    }

    /**
     * Keeps messages of the tag that start with the prefix, with the prefix cut off, in logged
     * order; the prefix "" keeps them all.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) lines.add(item.msg.substring(prefix.length()));
        }
        return lines;
    }

    /**
     * UnitySendMessage logs "object.method: message", so this yields just the payloads sent to
     * SDKAdapter.OnMessage.
     */
    private static List<String> sent() {
        return logs("Unity", "SDKAdapter.OnMessage: ");
    }

    /**
     * Extras come as key, value pairs, so an odd count throws. Each call uses up one
     * started-for-result intent and hands the result to onActivityResult with that intent's
     * request code.
     */
    private void answer(int code, String... extras) {
        ShadowActivity shadow = shadowOf(helper);
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, code, data);
    }

    @Test
    public void startsFromLauncherAndReleasesBilling() throws Exception {
        assertEquals(Helper.class.getName(), launch.getComponent().getClassName());
        // The manifest's Facebook app id meta-data must equal the string resource.
        assertEquals(app.getString(R.string.facebook_app_id), app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
                .getString("com.facebook.sdk.ApplicationId"));
        assertEquals(List.of("init YOUR_APPSFLYER_DEV_KEY", "startTracking"), logs("AppsFlyer", ""));
        controller.pause().stop().destroy();
        // Billing is released only once the activity is destroyed.
        assertEquals(List.of("release"), logs("Billing", ""));
    }

    @Test
    public void guestLoginSendsOneDeviceUuid() {
        helper.guestLogin();
        helper.guestLogin();
        // The 36 characters of hex digits and hyphens match UUID.toString(); the second login must
        // send the same string.
        assertTrue(sent().get(0).matches("LOGIN_SUCCEED\\|1,[0-9a-f-]{36}"));
        assertEquals(sent().get(0), sent().get(1));
    }

    @Test
    public void fbLoginSendsTokenFromScreenThenCache() {
        helper.fbLogin();
        answer(Activity.RESULT_OK, "token", "tok1", "user_id", "u42");
        helper.fbLogin();
        // The second fbLogin uses the cached token and opens no new screen.
        assertNull(shadowOf(helper).getNextStartedActivityForResult());
        assertEquals(List.of("LOGIN_SUCCEED|2,tok1,u42", "LOGIN_SUCCEED|2,tok1,u42"), sent());
    }

    @Test
    public void bindReportsBindThenLoginReportsLogin() {
        helper.fbLogin();
        answer(Activity.RESULT_OK, "token", "tok1", "user_id", "u42");
        helper.bind();
        answer(Activity.RESULT_OK, "token", "tok2", "user_id", "u42");
        helper.logout();
        helper.fbLogin();
        // RESULT_CANCELED without an "error" extra counts as a cancel, so this gives LOGIN_CANCEL.
        answer(Activity.RESULT_CANCELED);
        assertEquals(List.of("LOGIN_SUCCEED|2,tok1,u42", "BIND_SUCCEED|tok2,u42", "LOGIN_CANCEL|"), sent());
    }

    @Test
    public void cancelAndErrorReachUnity() {
        helper.fbLogin();
        // RESULT_CANCELED with "error" becomes an onError, which is reported as FAILED with the
        // message.
        answer(Activity.RESULT_CANCELED, "error", "denied");
        helper.bind();
        answer(Activity.RESULT_CANCELED);
        helper.bind();
        answer(Activity.RESULT_CANCELED, "error", "denied");
        assertEquals(List.of("LOGIN_FAILED|denied", "BIND_CANCEL|", "BIND_FAILED|denied"), sent());
    }

    @Test
    public void purchaseIsConsumedAndSent() {
        // The processor's constructor closes the store again, so it is opened after the @Before
        // setup.
        BillingProcessor.openStore();
        helper.purchase("{\"product_id\":\"gem_1\"}");
        answer(Activity.RESULT_OK, "data", "{\"orderId\":\"o1\"}", "signature", "sig");
        // The payload is productId%purchaseData#signature.
        assertEquals(List.of("PURCHASE_SUCCEED|gem_1%{\"orderId\":\"o1\"}#sig"), sent());
        assertEquals(List.of("gem_1"), logs("Billing", "consumePurchase "));
    }

    @Test
    public void purchaseFailures() {
        // With the store closed, the purchase is reported as PURCHASE_FAILED|0.
        helper.purchase("{\"product_id\":\"gem_1\"}");
        // Without product_id the JSON lookup fails; this is only logged, and nothing is sent.
        helper.purchase("{\"pid\":\"gem_1\"}");
        BillingProcessor.openStore();
        helper.purchase("{\"product_id\":\"gem_1\"}");
        // Any code other than RESULT_OK is passed on as the billing error code.
        answer(7);
        assertEquals(List.of("PURCHASE_FAILED|0", "PURCHASE_FAILED|7"), sent());
        assertEquals(List.of("No value for product_id", " 7"), logs("HELPER", "Purchase failed:"));
    }

    @Test
    public void uploadSendsEventsByType() {
        helper.upload("{}", 2);
        helper.upload("{\"role_level\":\"12\"}", 3);
        helper.upload("{\"p_sid\":\"3\"}", 6);
        helper.upload("{\"p_sid\":\"4\"}", 6);
        helper.upload("{\"gacha\":\"10\"}", 9);
        helper.upload("{}", 14);
        helper.upload("{\"day\":\"3\"}", 17);
        helper.upload("{}", 17);
        helper.upload("{}", 5);
        helper.upload("[", 1);
        assertEquals(List.of("fb_mobile_complete_registration",
                "fb_mobile_level_achieved Bundle[{fb_mobile_level_achieved=12}]"), logs("AppEvents", ""));
        assertEquals(List.of("af_complete_registration {}", "af_choose_career {}", "af_input_name {}",
                "af_complete_registration {}", "af_level_achieved {af_level=12}", "af_fund_invest {}",
                "af_gacha10 {}", "af_payment_user {}", "af_login_reward3 {}"), logs("AppsFlyer", "trackEvent "));
        // Exactly two of the ten uploads must log a failure.
        assertEquals(2, logs("HELPER", "upload failed:").size());
    }

    @Test
    public void talkingDataProfileNeedsAccount() {
        // Before an account is set, a level update writes no line; the list below starts with the
        // setup's init.
        helper.setTDLevel(5);
        helper.setTDAccount("p9");
        helper.setTDServer("s1");
        helper.setTDName("Ann");
        helper.setTDLevel(5);
        helper.setTDEvent("open_shop");
        helper.setTDReward("gold", 30);
        helper.setTDConsume("sword", 20);
        // The consumed item is logged with a count of 1 and its price.
        assertEquals(List.of("init YOUR_TALKINGDATA_APP_ID google play", "setAccount p9", "setGameServer s1",
                "setAccountName Ann", "setLevel 5", "onEvent open_shop", "onReward 30 gold",
                "onPurchase sword 1 20"), logs("TalkingData", ""));
    }

    @Test
    public void appsFlyerEvents() {
        helper.trackEvent("af_tutorial");
        helper.trackFlyer("af_share", new HashMap<>(Map.of("channel", "line")));
        helper.trackPurchase("{\"pid\":\"gem_1\",\"price\":\"0.99\",\"currency\":\"USD\"}");
        assertEquals(List.of("af_tutorial {}", "af_share {channel=line}",
                "af_purchase {af_currency=USD, af_revenue=0.99, af_content_id=gem_1}"), logs("AppsFlyer", "trackEvent "));
    }

    @Test
    public void copyTextFillsClipboard() {
        helper.copyText("ABC-123");
        ClipboardManager clipboard = (ClipboardManager) helper.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
