/*
 * Robolectric tests of the paid and network features. They cover the activation report, LTOKNet
 * against a MockWebServer and an unreachable host, WeChat, Alipay and YSDK payments reaching the
 * page, and the update download with its dialog. Reports and SDK requests are observed as JSON
 * lines logged by Lake. Page results are read as the last URL loaded into an X5 view. Work from
 * other threads is awaited with the Pages helpers, which idle the main looper until the expected
 * state appears.
 */
package com.zenlarel.app;

import static com.zenlarel.app.Pages.idleUntil;
import static com.zenlarel.app.Pages.launch;
import static com.zenlarel.app.Pages.lastUrl;
import static com.zenlarel.app.Pages.page;
import static com.zenlarel.app.Pages.runPosted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenlarel.app.utils.LTOKNet;
import com.zenlarel.app.utils.OkHttpClientManager;
import com.zenlarel.app.widget.DownLoadPlugDialog;
import com.zenlarel.app.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PayUpdateTest {

    /** The JSON objects logged by Lake that hold the given key. */
    private static List<JSONObject> logged(String key) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lake")) {
            // Only lines starting with { are parsed, because other Lake lines, such as logged
            // URLs, are not JSON.
            if (item.msg.startsWith("{") && new JSONObject(item.msg).has(key)) {
                found.add(new JSONObject(item.msg));
            }
        }
        return found;
    }

    /** Whether this process holds the file open, once the dialogs' downloads end: Linux lists open files under /proc/self/fd. */
    private static boolean isOpenAfterDownloads(File file) throws InterruptedException {
        // Threads whose class is nested in DownLoadPlugDialog are joined for up to 10 s each, so
        // they have released their file handles before the descriptor table is read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == DownLoadPlugDialog.class) {
                thread.join(10_000);
            }
        }
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // Each /proc/self/fd entry is a symbolic link to the opened path; a descriptor
                    // closed between listing and reading throws and is skipped.
                    if (Files.readSymbolicLink(fd).equals(file.getAbsoluteFile().toPath())) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void activationIsReportedOnStartAndOnPhonePermission() throws Exception {
        MainActivity activity = launch();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // Both the denied and the granted answer for request code 1 are expected to log a report;
        // together with none from start itself, that gives the two counted below.
        activity.onRequestPermissionsResult(1, phone, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        List<JSONObject> reports = logged("cmd");
        assertEquals(2, reports.size());
        JSONObject report = reports.get(0);
        assertEquals("userApp", report.getString("cmd"));
        assertEquals("0", report.getString("chid"));
        assertEquals("856", report.getString("gameid"));
        assertEquals("yyb", report.getString("subchid"));
        // imei and oaid are expected empty, matching the empty fallbacks in AiweiyouApplication.
        assertEquals("", report.getString("imei"));
        assertEquals("", report.getString("oaid"));
        // 36 is the length of UUID.toString(), and both reports carry the same id because
        // getInstallID stored it on first use.
        assertEquals(36, report.getString("installId").length());
        assertEquals(report.getString("installId"), reports.get(1).getString("installId"));
    }

    @Test
    public void getSendsTheParamsAsQueryAndAnswersTheCallback() throws Exception {
        // Capacity 2 gives one slot per get call; add throws IllegalStateException if more answers
        // arrive.
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(2);
        OkHttpClientManager.ResultCallback<String> callback = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                answers.add(request);
            }

            @Override
            public void onResponse(String data) {
                answers.add(data);
            }
        };
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            // a b&c checks encoding: the server decodes it back whole, so the space and ampersand
            // did not split the parameter.
            LTOKNet.get(server.url("/app").toString(), Collections.singletonMap("name", "a b&c"), callback);
            RecordedRequest request = server.takeRequest();
            assertEquals("GET", request.getMethod());
            assertEquals("a b&c", request.getRequestUrl().queryParameter("name"));
            // poll waits up to 10 s, because the answer arrives on an OkHttp thread.
            assertEquals("ok", answers.poll(10, TimeUnit.SECONDS));
        }
        // A .example host cannot be resolved, so the call fails and onError hands back the
        // Request.
        LTOKNet.get("https://stats.example/app", Collections.singletonMap("cmd", "userApp"), callback);
        assertTrue(answers.poll(10, TimeUnit.SECONDS) instanceof Request);
    }

    @Test
    public void wechatPayResultReachesThePage() throws Exception {
        MainActivity activity = launch();
        // The logged request is expected to rename package to packageValue and to take appId from
        // Appconfig.App_ID_WECHAT.
        activity.wxPay("{\"partnerId\":\"p1\",\"prepayId\":\"wx-1\",\"package\":\"Sign=WXPay\",\"nonceStr\":\"n\","
                + "\"timeStamp\":\"1700000000\",\"sign\":\"s\"}", "cb");
        JSONObject req = logged("appId").get(0);
        assertEquals("YOUR_WECHAT_APP_ID", req.getString("appId"));
        assertEquals("wx-1", req.getString("prepayId"));
        assertEquals("Sign=WXPay", req.getString("packageValue"));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // A new PayResp has errCode 0, so the page must get cb("0"); idling the main looper
        // delivers the posted result before the URL is read.
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb(\"0\")", lastUrl(activity.mWebView));
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb(\"-2\")", lastUrl(activity.mWebView));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // A wechatpay broadcast sent from another package must be ignored, so the page still shows
        // the earlier -2.
        activity.createPackageContext("com.other.app", 0).sendBroadcast(new Intent("wechatpay").putExtra("err", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb(\"-2\")", lastUrl(activity.mWebView));
    }

    @Test
    public void alipayPayUrlGoesToPayTaskAndTheResultToThePage() throws Exception {
        MainActivity activity = launch();
        // aliPay is called off the main thread, as a JavaScript bridge call would be; nothing
        // loads until the main looper runs the posted work.
        Thread bridge = new Thread(() -> activity.aliPay("https://shop.example/order/7", "cb"));
        bridge.start();
        bridge.join();
        assertNull(lastUrl(activity.mWebView2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://shop.example/order/7", lastUrl(activity.mWebView2));
        WebViewClient client = page(activity.mWebView2).getWebViewClient();
        android.webkit.WebView view = (android.webkit.WebView) activity.mWebView2.getView();

        // A cashier URL must be intercepted and must send code 6001 to the main view, while the
        // second view keeps the order address; runPosted waits for that posted result.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=7"));
        runPosted();
        assertEquals("javascript:cb('6001')", lastUrl(activity.mWebView));
        assertEquals("https://shop.example/order/7", lastUrl(activity.mWebView2));
        // Any other address is also intercepted, but it is loaded into the second view itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/order/7/next"));
        assertEquals("https://shop.example/order/7/next", lastUrl(activity.mWebView2));
    }

    @Test
    public void yybPayReachesYsdkWithThePagesOrder() throws Exception {
        MainActivity activity = launch();
        // Text that is not JSON must be dropped without a recharge, so only one logged answer
        // holds saveValue.
        activity.yybPay("not json", "cb");
        activity.yybPay("{\"zoneId\":\"1\",\"saveValue\":\"60\"}", "cb");
        List<JSONObject> answers = logged("saveValue");
        assertEquals(1, answers.size());
        assertEquals("60", answers.get(0).getString("saveValue"));
        assertEquals(1, answers.get(0).getInt("ret"));
    }

    @Test
    public void updateDownloadsThenOpensTheInstaller() throws Exception {
        MainActivity activity = launch();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/yoyocard.apk");
        // 22 000 000 bytes with a nonzero last byte, so a truncated file fails the byte
        // comparison.
        byte[] body = new byte[22_000_000];
        body[body.length - 1] = 7;
        MockWebServer server = new MockWebServer();
        try (server) {
            // One response per update call made while the server runs: the full body, a throttled
            // body for cancelling, and a chunked body that the third call is expected to reject
            // with the network toast.
            server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
            // At 1024 bytes per 100 ms, 50 000 bytes take about 4.9 s, long enough to cancel
            // mid-transfer.
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50_000])).throttleBody(1024, 100, TimeUnit.MILLISECONDS));
            server.enqueue(new MockResponse().setChunkedBody("x", 1));

            activity.update(server.url("/x.apk").toString());
            DownLoadPlugDialog dialog = (DownLoadPlugDialog) ShadowDialog.getLatestDialog();
            // The install intent is started only after the download completes, so the looper is
            // idled until it appears.
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getPath(), install.getData().getPath());
            assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
            assertFalse(isOpenAfterDownloads(apk));
            // For this body, the final progress text is expected to read 99%, not 100%.
            assertEquals("已下载99%", ((TextView) dialog.findViewById(R.id.alert_dialog_msg)).getText().toString());

            activity.update(server.url("/x.apk").toString());
            DownLoadPlugDialog slow = (DownLoadPlugDialog) ShadowDialog.getLatestDialog();
            TextView progress = slow.findViewById(R.id.alert_dialog_msg);
            // Waiting for progress above 0% puts the cancel mid-transfer; the cancel must close
            // the dialog and delete the partial file.
            idleUntil(() -> !progress.getText().toString().equals("已下载0%"));
            slow.findViewById(R.id.alert_dialog_undo_btn).performClick();
            assertFalse(slow.isShowing());
            assertFalse(apk.exists());

            activity.update(server.url("/x.apk").toString());
            idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The server is closed by now, so this update cannot connect, and its dialog is expected
        // to close on its own.
        activity.update(server.url("/x.apk").toString());
        DownLoadPlugDialog refused = (DownLoadPlugDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> !refused.isShowing());
    }
}
