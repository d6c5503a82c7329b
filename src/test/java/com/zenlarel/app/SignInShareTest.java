package com.zenlarel.app;

import static com.zenlarel.app.Pages.idleUntil;
import static com.zenlarel.app.Pages.launch;
import static com.zenlarel.app.Pages.lastUrl;
import static com.zenlarel.app.Pages.page;
import static com.zenlarel.app.Pages.runPosted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.zenlarel.app.utils.SharedPreferencesUtils;
import com.zenlarel.app.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {

    /**
     * Reads back a value the app stored under key, passing an empty string as the default and
     * casting the result to String.
     */
    private static String saved(Context context, String key) {
        return (String) SharedPreferencesUtils.getParam(context, key, "");
    }

    /** Makes the JVM's default trust, which the app's OkHttp clients use, accept the test server's certificate. */
    private static void trust(HeldCertificate cert) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store, which must happen before any entry
        // can be set.
        store.load(null, null);
        store.setCertificateEntry("login", cert.certificate());
        // The trustStore property names a file path, so the store is written to a temporary PKCS12
        // file protected by the password set below.
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "test".toCharArray());
        }
        // The default SSL context reads these properties when it is first built, so they only take
        // effect if no TLS connection was made earlier in the JVM.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "test");
    }

    @Test
    public void shareGoesToThePickedAppAndTellsThePage() {
        MainActivity activity = launch();
        // With every platform flag false the share button is expected hidden; with wxsession and
        // qq on it shows.
        activity.setShare("{\"wxsession\":false,\"wxtimeline\":false,\"qq\":false,\"qzone\":false}");
        assertEquals(View.GONE, activity.mShareImg.getVisibility());
        activity.setShare("{\"wxsession\":true,\"wxtimeline\":false,\"qq\":true,\"qzone\":false}");
        assertEquals(View.VISIBLE, activity.mShareImg.getVisibility());
        activity.setShareContent("{\"title\":\"T\",\"text\":\"X\",\"image\":\"https://game.example/i.png\","
                + "\"url\":\"https://game.example/\",\"wxsession\":\"https://game.example/wx\","
                + "\"wxtimeline\":\"https://game.example/tl\",\"qq\":\"https://game.example/qq\",\"qzone\":\"\"}");
        // Registers cb as the page function that a share result should call.
        activity.shareComplete("cb");
        // WeChat answers a running WXEntryActivity with a new intent
        MMessageActV2.Args answer = new MMessageActV2.Args();
        // Addressed to the app's own package, so the activity that MMessageActV2.send starts can
        // be caught below as WeChat's answer.
        answer.targetPkgName = activity.getPackageName();
        answer.bundle = new Bundle();
        new SendMessageToWX.Resp().toBundle(answer.bundle);
        MMessageActV2.send(activity, answer);
        Intent sentByWechat = shadowOf(activity).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup() followed by newIntent delivers the answer to an entry activity that is already
        // running, the path named in the comment above.
        Robolectric.buildActivity(WXEntryActivity.class).setup().newIntent(sentByWechat);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb('onMenuShareAppMessage')", lastUrl(activity.mWebView));
        // Resets the last URL so the assertions after the next pick can tell whether a new
        // callback was loaded.
        activity.mWebView.loadUrl("about:blank");

        activity.mShareImg.performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Only the enabled platforms are listed, in order: wxsession gives 微信 and qq gives QQ,
        // while the two disabled ones are left out.
        assertEquals("微信", board.getListView().getAdapter().getItem(0));
        assertEquals("QQ", board.getListView().getAdapter().getItem(1));
        // WeChat is not installed yet, so the stub's package lookup fails, nothing is started and
        // the page is not called.
        shadowOf(board).clickOnItem(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("about:blank", lastUrl(activity.mWebView));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once com.tencent.mm is registered, the package lookup succeeds and the send intent is
        // started.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        activity.mShareImg.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("X\nhttps://game.example/wx", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("javascript:cb('onMenuShareAppMessage')", lastUrl(activity.mWebView));
    }

    @Test
    public void wechatLoginSavesTheAccountAndCallsThePage() throws Exception {
        MainActivity activity = launch();
        activity.wxAuth("cb");
        // Without WeChat installed, the test expects a toast asking the user to install it.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("login.app.example").build();
        trust(cert);
        SendAuth.Resp resp = new SendAuth.Resp();
        try (MockWebServer server = new MockWebServer()) {
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
            // Port 443 is the default HTTPS port and the certificate names login.app.example, so
            // an https URL on that host with no port is served here when the name resolves to the
            // loopback address.
            server.start(InetAddress.getByName("127.0.0.1"), 443);
            server.enqueue(new MockResponse().setBody("{\"uid\":\"u1\",\"token\":\"t1\"}"));
            // The second answer is HTML rather than the expected JSON; it is used for code C0DE2
            // and must give the failure toast.
            server.enqueue(new MockResponse().setBody("<html>busy</html>"));
            resp.code = "C0DE";
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            // takeRequest waits with a timeout because the login request runs off the main thread;
            // runPosted then runs what that request posted back.
            assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/account/api.php?c=login&d=wx_app_login&"));
            runPosted();
            assertEquals("javascript:cb('{\"uid\":\"u1\",\"token\":\"t1\"}')", lastUrl(activity.mWebView));

            resp.code = "C0DE2";
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().endsWith("&code=C0DE2"));
            runPosted();
            assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
            // The failed second login leaves the account saved by the first one unchanged.
            assertEquals("u1", saved(activity, "uid"));
            assertEquals("t1", saved(activity, "token"));
        }
        // Clears earlier toasts so that idleUntil waits for a new failure toast once the closed
        // server refuses the connection.
        ShadowToast.reset();
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        idleUntil(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qqLoginSavesTheAccountAndCallsThePage() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.qqAuth("cb");
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", ask.intent.getPackage());
        // A RESULT_OK with extras reaches the page, with the accessToken extra passed on as token.
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("uid", "q1").putExtra("accessToken", "qt"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb('{\"uid\":\"q1\",\"token\":\"qt\"}')", lastUrl(activity.mWebView));

        activity.qqAuth("cb");
        // A cancel, and then a RESULT_OK with no data, which the UMShareAPI stub treats as an
        // error; neither may overwrite the saved QQ account.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        activity.qqAuth("cb");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("q1", saved(activity, "uid"));
        assertEquals("qt", saved(activity, "token"));
    }

    @Test
    public void oneKeyLoginAndOtherLinks() {
        MainActivity activity = launch();
        WebViewClient client = page(activity.mWebView).getWebViewClient();
        android.webkit.WebView view = (android.webkit.WebView) activity.mWebView.getView();
        // Returning true means the app handles the havu link itself; with no ready SIM the stub's
        // failure message is passed to oneKeyLoginErr.
        assertTrue(client.shouldOverrideUrlLoading(view, "havu://loginOnekey"));
        assertEquals("javascript:oneKeyLoginErr(\"no SIM with a phone number\")", lastUrl(activity.mWebView));

        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setLine1Number("13800138000");
        client.shouldOverrideUrlLoading(view, "havu://loginOnekey");
        // The stub's token is a random UUID: 36 characters of hex digits and hyphens.
        assertTrue(lastUrl(activity.mWebView).matches("javascript:oneKeyLogin\\('[0-9a-f-]{36}'\\)"));

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        // An ordinary https link returns false, so the web view loads it itself and no intent is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://game.example/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void yybUserInfoGoesToThePage() throws Exception {
        MainActivity activity = launch();
        UserLoginRet user = new UserLoginRet();
        user.open_id = "open-1";
        YSDKApi.signIn(user);
        activity.getUserinfoYYB("fn");
        String url = lastUrl(activity.mWebView);
        assertTrue(url.startsWith("javascript:fn(\""));
        // "javascript:fn(" is 14 characters, so the substring is the quoted JSON string argument;
        // wrapping it as {"v":...} unquotes it, and the inner text is then parsed as the info
        // object.
        JSONObject info = new JSONObject(new JSONObject("{\"v\":" + url.substring(14, url.length() - 1) + "}").getString("v"));
        assertEquals("open-1", info.getString("open_id"));
        assertEquals(UserLoginRet.FLAG_SUCCESS, info.getInt("flag"));

        // Clears the signed-in user, so the login record reports FLAG_NOT_LOGIN.
        YSDKApi.signIn(null);
        activity.findViewById(R.id.btnPayTester).performClick();
        url = lastUrl(activity.mWebView);
        assertTrue(url.startsWith("javascript:sdkajsldkjaskdjasd(\""));
        // Inside the JavaScript string the flag's quotes are escaped, which is why the expected
        // text contains backslashes.
        assertTrue(url.contains("\\\"flag\\\":" + UserLoginRet.FLAG_NOT_LOGIN));
    }
}
