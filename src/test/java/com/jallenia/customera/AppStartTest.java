/*
 * Covers the launcher activity's start path: the first-run privacy dialog and both of its answers,
 * and the stored isFirst flag that lets later launches skip the dialog. It also covers the policy
 * link, the background toast, the registry update error dialog and the loading view on the first
 * page. Each test launches through AppTestSupport, then reads the latest dialog from ShadowDialog
 * or waits for the next activity start, because the engine starts screens asynchronously. Two
 * tests point the engine at a local HttpServer serving the registry asset, and clear that path
 * afterwards. tearDown finishes every launched screen and exits the app between tests.
 */
package com.jallenia.customera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jallenia.customera.dialog.PrivacyAlertDialog;
import com.jallenia.customera.utils.SharePreferencesUtils;
import com.jallenia.customera.widget.CustomLottieView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.Engine;
import tech.belnevex.core.WeexActivity;
import tech.belnevex.core.controller.CoreController;
import tech.belnevex.core.utils.EnvironmentConfig;

/**
 * Start and privacy consent, the policy screen, the background notice, the update error dialog
 * and the loading view, from the launcher as the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Without this, activities and the app manager's current-activity record would carry over
        // into the next test.
        AppTestSupport.finishAll();
    }

    /**
     * Relies on isFirst being unset, so the consent dialog is the latest dialog after launch.
     */
    private static PrivacyAlertDialog launchFirstRun() {
        AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN));
        return (PrivacyAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunAsksForConsentAndAgreeingOpensTheFirstStage() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrivacyAlertDialog dialog = launchFirstRun();
        assertTrue(dialog.isShowing());
        assertEquals("服务协议和个人信息保护政策", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("《示例出行客户隐私政策》"));

        // Before consent no media observer exists; agreeing is what starts the screenshot
        // listener.
        assertTrue(shadowOf(application.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        dialog.findViewById(R.id.yes).performClick();

        assertFalse(dialog.isShowing());
        // the screenshot listener watches the media store
        assertEquals(1, shadowOf(application.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        // The default of false makes this assert fail unless agreeing actually stored true.
        assertTrue(SharePreferencesUtils.getBooleanWithDefault(RuntimeEnvironment.getApplication(), "isFirst", false));
        // The first stage is the engine page named home, started asynchronously and waited for.
        assertEquals("home", AppTestSupport.nextStarted(WeexActivity.class).getStringExtra("__Name"));
    }

    @Test
    public void refusingStoresTheRefusalAndExits() {
        ActivityController<LeasingMainActivity> main = AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN));
        PrivacyAlertDialog dialog = (PrivacyAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();

        // The default of true means only a stored false passes.
        assertFalse(SharePreferencesUtils.getBooleanWithDefault(RuntimeEnvironment.getApplication(), "isFirst", true));
        assertFalse(dialog.isShowing());
        assertTrue(main.get().isFinishing());
        // A null here means the app exits without starting anything, not even the first stage.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLaterLaunchSkipsTheDialog() {
        SharePreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "isFirst", true);
        AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN));

        // With the flag already set, no dialog is created at all, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("home", AppTestSupport.nextStarted(WeexActivity.class).getStringExtra("__Name"));
    }

    @Test
    public void thePolicyLinkOpensThePolicyScreenWithThePdf() {
        PrivacyAlertDialog dialog = launchFirstRun();
        TextView message = dialog.findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span, and it covers only the policy title.
        assertEquals(1, links.length);
        assertEquals("《示例出行客户隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Calling the span's onClick directly acts as a tap on the link.
        links[0].onClick(message);

        Intent intent = AppTestSupport.nextStarted(PrivacyAgreementActivity.class);
        PrivacyAgreementActivity policy = AppTestSupport.launch(PrivacyAgreementActivity.class, intent).get();
        assertEquals(View.VISIBLE, policy.findViewById(R.id.pdfview).getVisibility());
        policy.findViewById(R.id.layout_back).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void goingToTheBackgroundShowsTheNotice() {
        SharePreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "isFirst", true);
        ActivityController<LeasingMainActivity> main = AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowToast.getLatestToast());

        // Pausing and then stopping the only activity counts as going to the background, which
        // shows the toast.
        main.pause().stop();

        assertEquals("应用已进入后台运行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateErrorShowsTheDialogAndRetryLetsTheWorkerGoOn() throws Exception {
        // The server returns the app's own registry asset, so a successful fetch carries the same
        // data the app ships with.
        byte[] registry = readAsset("registry.dat");
        AtomicInteger requests = new AtomicInteger();
        // Port 0 asks for any free port; the bound port is read back in launchWithRegistryFrom.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/registry.dat", exchange -> {
            // Only the first request fails, with 503 and no body (length -1); every later request
            // gets 200 with the asset, so a single retry succeeds.
            boolean first = requests.incrementAndGet() == 1;
            exchange.sendResponseHeaders(first ? 503 : 200, first ? -1 : registry.length);
            if (!first) {
                exchange.getResponseBody().write(registry);
            }
            exchange.close();
        });
        server.start();
        try {
            launchWithRegistryFrom(server);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("网络异常,请检查您的网络设置", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertEquals("home", AppTestSupport.nextStarted(WeexActivity.class).getStringExtra("__Name"));
            // Exactly two requests: the failed one and the retry the positive button triggers.
            assertEquals(2, requests.get());
        } finally {
            server.stop(0);
            // Clears the override so later tests do not fetch from the stopped server.
            Engine.setRegistryPath(null);
        }
    }

    @Test
    public void exitOnTheUpdateErrorDialogClosesTheApp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/registry.dat", exchange -> {
            // Every request fails here, so the dialog stays the only way out.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            ActivityController<LeasingMainActivity> main = launchWithRegistryFrom(server);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The exit work is posted to the main looper; idling runs it before the asserts.
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(dialog.isShowing());
            assertTrue(main.get().isFinishing());
            // After exit no activity is left, so the app manager reports no current one.
            assertNull(AppManagerDelegate.getInstance().currentActivity());
        } finally {
            server.stop(0);
            Engine.setRegistryPath(null);
        }
    }

    /**
     * Starts the app with its registry read from this machine's server instead of the asset, and
     * waits for the update error dialog.
     */
    private static ActivityController<LeasingMainActivity> launchWithRegistryFrom(HttpServer server) {
        Application application = RuntimeEnvironment.getApplication();
        Engine.setRegistryPath("http://127.0.0.1:" + server.getAddress().getPort() + "/registry.dat");
        Engine.initEnvironment(application, new EnvironmentConfig.Builder().setUsePortService(true).build(), null);
        // Consent is preset, so no privacy dialog can be mistaken for the AlertDialog waited for
        // below.
        SharePreferencesUtils.saveBoolean(application, "isFirst", true);
        ActivityController<LeasingMainActivity> main = AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The update check fails off the main thread, so the dialog only appears some time after
        // setup.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return main;
    }

    @Test
    public void theLoadingViewShowsWhileThePageLoads() {
        // Each test's app start adds an event loop to this JVM, so the worker's indexing start and
        // end may be handled out of order and leave the app's one loading view behind (here or in
        // an earlier test). This test looks at the page's loading alone.
        CoreController.getInstance().setResIndexingListener((activity, event) -> {
        });
        // Drops any loading view held from an earlier start, so the one found below belongs to
        // this page.
        ThirdPartyManage.getInstance().mCustomLottieView = null;
        SharePreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "isFirst", true);
        AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent page = AppTestSupport.nextStarted(WeexActivity.class);

        // Only created, not resumed, so the page has not rendered and the loading view is still
        // attached.
        ActivityController<WeexActivity> controller = Robolectric.buildActivity(WeexActivity.class, page).create();
        CustomLottieView loading = find((ViewGroup) controller.get().getWindow().getDecorView());
        // The loading view is added directly to the window's content frame.
        assertEquals(android.R.id.content, ((View) loading.getParent()).getId());
        LottieAnimationView animation = loading.findViewById(R.id.lottie_view);
        assertEquals(View.VISIBLE, animation.getVisibility());

        // the page's render ends the loading
        controller.start().resume();
        // Resuming renders the page, which removes the loading view; the wait ends once the search
        // finds none.
        AppTestSupport.await(() -> find((ViewGroup) controller.get().getWindow().getDecorView()) == null);
        // Built outside AppTestSupport, so finishAll would not reach this controller; it is torn
        // down here.
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first search of the view tree, returning the first CustomLottieView met, or null when
     * there is none.
     */
    private static CustomLottieView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CustomLottieView) {
                return (CustomLottieView) child;
            }
            if (child instanceof ViewGroup) {
                CustomLottieView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] readAsset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
