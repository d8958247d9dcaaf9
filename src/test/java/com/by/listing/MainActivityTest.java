/*
 * Robolectric tests drive the app's launcher activity through its first-start consent dialog and
 * its later-start delayed hand-off to WebActivity. Each test launches through the package
 * manager's launch intent and reads the dialog the activity showed from ShadowAlertDialog. Results
 * are checked through the activity's started-intent queue, its finishing flag and the FIRST_START
 * key in the preferences file. The tests rely on that key being absent at the start of each test,
 * which marks a first start, while false marks consent already given.
 */
package com.by.listing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests read this file after a flow to see whether consent was stored.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);

    /** Starts the app as the launcher does, from the package manager's launch intent. */
    private Activity launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.by.listing");
        // Resolving the class from the launch intent checks the manifest's launcher entry instead
        // of assuming which activity it is. setup() then runs create, start and resume, so the
        // dialog or timer is already in place.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /** The activity went on to WebActivity, which shows the app's page. */
    private void assertOpensWeb(Activity main) {
        // This takes the intent the activity started; together with isFinishing it shows the
        // activity replaced itself with WebActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        Activity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // WebActivity hands its WebView straight to setContentView, so it is the first child of
        // the content frame.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(view).getWebViewClient());
    }

    @Test
    public void firstStartShowsConsentDialog() throws Exception {
        assertTrue(launch() instanceof MainActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        // Arrays.toString adds the brackets, so this matches a list holding exactly one item.
        assertEquals("[同意隐私协议]", Arrays.toString(shadowOf(dialog).getItems()));
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void tickAndConfirmStoresConsentAndOpensWeb() throws Exception {
        Activity main = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking position 0 ticks the single consent item.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The default is true, so reading false proves the activity wrote the key.
        assertFalse(prefs.getBoolean("FIRST_START", true));
        assertOpensWeb(main);
    }

    @Test
    public void laterStartOpensWebAfterTwoSeconds() throws Exception {
        prefs.edit().putBoolean("FIRST_START", false).apply();
        long start = SystemClock.uptimeMillis();
        Activity main = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Starting the activity moves the clock on a little: wait until 1 ms before 2 s from start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The last millisecond reaches exactly 2 s, when the delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertOpensWeb(main);
    }

    @Test
    public void policyLinkOpensPolicy() throws Exception {
        Activity main = launch();
        TextView content = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Spanned text = (Spanned) content.getText();
        // The first ClickableSpan in the dialog's message is the policy link. Calling onClick
        // directly skips touch handling.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://note.youdao.com/s/example", next.getDataString());
    }

    @Test
    public void confirmWithoutTickKeepsDialog() throws Exception {
        Activity main = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        // A second click on the same item unticks it, so confirm sees it cleared.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请先同意隐私协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Back does not close it either: only 确定 or 拒绝 leave the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // contains rather than getBoolean shows that nothing was written at all.
        assertFalse(prefs.contains("FIRST_START"));
    }

    @Test
    public void refuseFinishesAndAsksAgain() throws Exception {
        Activity main = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // This runs the main-looper work queued by the click before the finishing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(prefs.contains("FIRST_START"));
    }
}
