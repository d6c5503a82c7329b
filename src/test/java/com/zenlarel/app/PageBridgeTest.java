/*
 * Robolectric tests of MainActivity's page bridge and top bar, each on a fresh launch from Pages.
 * The X5 view is inspected through the Android WebView shadow behind it. The tests cover the start
 * URL and user agent built from the channel values, the agreement dialog and its links into
 * Web2Activity, and the account JSON kept across calls. They also cover the title and buttons set
 * by the page, back navigation and cache clearing.
 */
package com.zenlarel.app;

import static com.zenlarel.app.Pages.launch;
import static com.zenlarel.app.Pages.lastUrl;
import static com.zenlarel.app.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    @Test
    public void startPageLoadsTheChannelUrlWithTheBridge() {
        MainActivity activity = launch();
        // Expects chid 0 and gameid 856 as query parameters in this order, the form UrLMaker
        // produces from GAME_URL.
        assertEquals("https://game.example/?chid=0&gameid=856", lastUrl(activity.mWebView));
        // The channel tags must be appended after a space, so the default agent string stays in
        // front.
        assertTrue(activity.mWebView.getSettings().getUserAgentString().endsWith(" Chid/0 Gameid/856 Avu/1.0 YYB/1.7.6"));
        // The activity itself must be registered under the JavaScript name android, so page
        // scripts call its public methods.
        assertSame(activity, page(activity.mWebView).getJavascriptInterface("android"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_top_bar).getVisibility());
        // The permission request is recorded on the shadow activity, so it is still readable after
        // launch clears the started-activity queue.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void agreementShowsUntilAccepted() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The first link must start Web2Activity, and building that intent shows its url extra
        // loaded into the content view's only child.
        dialog.findViewById(R.id.btn_xiyi1).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(Web2Activity.class.getName(), agreement.getComponent().getClassName());
        Web2Activity web = Robolectric.buildActivity(Web2Activity.class, agreement).setup().get();
        WebView shown = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://game.example/agreement/", shown.getUrl());
        dialog.findViewById(R.id.btn_xiyi2).performClick();
        // For the second link only the url extra is checked, since the Web2Activity path was
        // exercised just above.
        assertEquals("https://game.example/privacy/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Declining must show the refusal toast and leave the dialog open, so the app cannot be
        // used without accepting.
        dialog.findViewById(R.id.btn_checkCenl).performClick();
        assertEquals("请您自行关闭APP，无法为您服务", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_checkOk).performClick();
        assertFalse(dialog.isShowing());
        // The check runs on a new launch, so the acceptance must outlive this activity instance.
        assertNull(launch().ad);
    }

    @Test
    public void accountIsSavedAndReadBack() throws Exception {
        MainActivity activity = launch();
        activity.setUserAccount("{\"uid\":\"42\",\"token\":\"tk\"}");
        // The second call lacks a token, yet uid stays 42 and token stays tk, so a later
        // setUserAccount call is expected to leave an existing account unchanged.
        activity.setUserAccount("{\"uid\":\"43\"}");
        JSONObject account = new JSONObject(activity.getUserAccount());
        assertEquals("42", account.getString("uid"));
        assertEquals("tk", account.getString("token"));
        activity.buyURL("https://game.example/buy");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Lake");
        // buyURL is expected to log the address as the last Lake message.
        assertEquals("https://game.example/buy", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void pageDrivesTheTopBar() {
        MainActivity activity = launch();
        activity.setTitle("关卡一");
        assertEquals("关卡一", ((TextView) activity.findViewById(R.id.base_topbar_center_text)).getText().toString());
        // false must hide each button with GONE, not INVISIBLE, and true must restore VISIBLE.
        activity.setRefresh(false);
        activity.setBack(false);
        activity.setGoTo(false);
        assertEquals(View.GONE, activity.mRefreshImg.getVisibility());
        assertEquals(View.GONE, activity.mBackImg.getVisibility());
        assertEquals(View.GONE, activity.mJumpImg.getVisibility());
        activity.setRefresh(true);
        activity.setBack(true);
        activity.setGoTo(true);
        assertEquals(View.VISIBLE, activity.mRefreshImg.getVisibility());
        assertEquals(View.VISIBLE, activity.mBackImg.getVisibility());
        assertEquals(View.VISIBLE, activity.mJumpImg.getVisibility());

        activity.setGoToURL("https://game.example/rank");
        activity.mJumpImg.performClick();
        assertEquals("https://game.example/rank", lastUrl(activity.mWebView));
        activity.mRefreshImg.performClick();
        // One refresh click must reload exactly once, as counted by the shadow.
        assertEquals(1, page(activity.mWebView).getReloadInvocations());
    }

    @Test
    public void backGoesBackInThePageOrCloses() {
        MainActivity activity = launch();
        // With no page history, back must finish the activity.
        activity.mBackImg.performClick();
        assertTrue(activity.isFinishing());

        activity = launch();
        ShadowWebView page = page(activity.mWebView);
        page.pushEntryToHistory("https://game.example/a");
        page.pushEntryToHistory("https://game.example/b");
        page.pushEntryToHistory("https://game.example/c");
        // With three history entries, the hardware key and the back button each go back once,
        // giving two goBack calls and no finish; a true result means the key was consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.mBackImg.performClick();
        assertEquals(2, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        MainActivity activity = launch();
        File dir = new File(activity.getCacheDir(), "webview");
        File file = new File(dir, "page.html");
        assertTrue(dir.mkdirs() && file.createNewFile());
        // Backdated by 60 000 ms, one minute, so the file is older than the moment clearCache
        // runs.
        file.setLastModified(System.currentTimeMillis() - 60_000);
        activity.clearCache();
        assertFalse(file.exists());
    }
}
