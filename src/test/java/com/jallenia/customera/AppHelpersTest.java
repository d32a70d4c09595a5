package com.jallenia.customera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.jallenia.customera.dao.DataBasehelper;
import com.jallenia.customera.dialog.Componet;
import com.jallenia.customera.dialog.TipNormalDialog;
import com.jallenia.customera.dialog.TipSingleDialog;
import com.jallenia.customera.screen.ChooseDialog;
import com.jallenia.customera.widget.CustomLoadingView;
import com.jallenia.customera.widget.CustomLottieView;
import com.jallenia.customera.http.httpUtils.HttpUtils;
import com.jallenia.customera.listener.IReturnMessage;
import com.jallenia.customera.utils.SharePreferencesUtils;
import com.jallenia.customera.listener.OnPermissionCallback;
import com.jallenia.customera.widget.CSIIToast;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tech.belnevex.core.WeexActivity;

/**
 * The helper API that nothing in the app calls yet, called as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    @DatabaseTable(tableName = "notes")
    public static class Note {
        @DatabaseField(generatedId = true)
        int id;
        @DatabaseField
        String text;
    }

    @Test
    public void theDaoOfTheAppDatabaseStoresAndReadsEntities() throws Exception {
        DataBasehelper helper = DataBasehelper.getInstance(RuntimeEnvironment.getApplication());
        TableUtils.createTableIfNotExists(helper.getConnectionSource(), Note.class);
        Dao<Note, Integer> dao = helper.getDao(Note.class);
        Note note = new Note();
        note.text = "合同已签署";
        dao.create(note);

        assertEquals("合同已签署", dao.queryForId(note.id).text);
        assertSame(dao, helper.getDao(Note.class));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(DataBasehelper.DATABASE_NAME).exists());
    }

    @Test
    public void postPageSendsTheParamsToTheBackendPageAndReportsEachAnswerOnce() throws Exception {
        List<String> bodies = new ArrayList<>();
        String[] answer = {"{\"data\":{\"respCode\":\"00000000\",\"certSign\":\"abc\"}}"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pweb/perClientCertSign.do", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] data = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        try {
            Activity main = startWithBackend(server);
            List<String> messages = new ArrayList<>();
            List<String> results = new ArrayList<>();
            IReturnMessage callback = new IReturnMessage() {
                @Override
                public void onResult(String status, String msg) {
                    results.add(status);
                }

                @Override
                public void onMessage(String message) {
                    messages.add(message);
                }
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", "13800000000");
            new HttpUtils().postPage(main, "perClientCertSign.do", params, callback);
            AppTestSupport.await(() -> !messages.isEmpty() || !results.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("13800000000", new JSONObject(bodies.get(0)).getString("mobile"));
            assertEquals(1, messages.size());
            assertEquals("abc", new JSONObject(messages.get(0)).getJSONObject("data").getString("certSign"));
            assertTrue(results.isEmpty());

            answer[0] = "{\"data\":{\"respCode\":\"E0000001\"}}";
            new HttpUtils().postPage(main, "perClientCertSign.do", params, callback);
            AppTestSupport.await(() -> !results.isEmpty());
            assertEquals("111111", results.get(0));
            assertEquals(1, messages.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postBooleanAnswersTheResultOfTheBackendPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pweb/isRegistered.do", exchange -> {
            byte[] data = "{\"data\":{\"result\":true}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        try {
            startWithBackend(server);
            List<String> answers = new ArrayList<>();
            new HttpUtils().postBoolean("isRegistered.do", new HashMap<>(), new IReturnMessage() {
                @Override
                public void onResult(String status, String msg) {
                    answers.add(status);
                }

                @Override
                public void onMessage(String message) {
                    answers.add(message);
                }
            });
            AppTestSupport.await(() -> !answers.isEmpty());
            assertEquals("[true]", answers.toString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Starts the app with the registry this install keeps in its data directory naming this
     * machine's backend, and waits for the first page.
     */
    private static Activity startWithBackend(HttpServer server) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        JSONObject registry = new JSONObject(new String(readAll(application.getAssets().open("registry.dat")), StandardCharsets.UTF_8));
        registry.getJSONObject("central").put("api_url", "http://127.0.0.1:" + server.getAddress().getPort());
        Files.write(new File(application.getFilesDir(), "registry.dat").toPath(), registry.toString().getBytes(StandardCharsets.UTF_8));
        SharePreferencesUtils.saveBoolean(application, "isFirst", true);
        Activity main = AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        AppTestSupport.nextStarted(WeexActivity.class);
        return main;
    }

    @After
    public void tearDown() {
        AppTestSupport.finishAll();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    @Test
    public void aNewMessageDialogReplacesTheShownOneAndTheOldOneDoesNotClearIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Componet.showMessageDialog(activity, null, "提示", "第一条", null, null, "确定", null);
        Dialog first = ShadowDialog.getLatestDialog();
        Componet.showMessageDialog(activity, null, "提示", "第二条", null, null, "确定", null);
        Dialog second = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("第二条", ((TextView) second.findViewById(R.id.dialogcontent)).getText().toString());
        // the first dialog's late dismiss must not forget the second, which the third replaces
        Componet.showMessageDialog(activity, null, "提示", "第三条", null, null, "确定", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
    }

    @Test
    public void aNewJsOrConfirmDialogReplacesTheShownOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Componet.showJsDialog(activity, null, "提示", "第一条", null, null, "确定", null);
        Componet.showJsDialog(activity, null, "提示", "第二条", null, null, "确定", null);
        Dialog js = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Componet.dismissJsDialog();
        assertFalse(js.isShowing());

        Componet.showConfirmDialog(activity, "", "第一条", "取消", null, "确定", null);
        Dialog first = ShadowDialog.getLatestDialog();
        Componet.showConfirmDialog(activity, "", "第二条", "取消", null, "确定", null);
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theConfirmDialogRunsTheChosenButtonsListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        Componet.showConfirmDialog(activity, "", "确认提交?", "取消", v -> clicks.add("left"), "确定", v -> clicks.add("right"));
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(View.GONE, dialog.findViewById(R.id.dialogtitle).getVisibility());
        dialog.findViewById(R.id.btnright).performClick();
        assertEquals(1, clicks.size());
        assertEquals("right", clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTipDialogTellsCancelFromGoingToSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        OnPermissionCallback callback = new OnPermissionCallback() {
            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onGoToSettings() {
                answers.add("settings");
            }
        };
        TipNormalDialog dialog = new TipNormalDialog(activity, null, "需要相机权限", null, "去设置", callback);
        dialog.show();
        assertEquals("温馨提醒", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.txt_cancel)).getText().toString());
        dialog.findViewById(R.id.lay_sure).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("settings", answers.get(0));
    }

    @Test
    public void theSingleTipAndTheChooseDialogHandTheirButtonsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        TipSingleDialog tip = new TipSingleDialog(activity, "", "证件已过期", () -> clicks.add("know"));
        tip.show();
        assertEquals("温馨提示", ((TextView) tip.findViewById(R.id.txt_title)).getText().toString());
        tip.findViewById(R.id.btn_know).performClick();

        ChooseDialog choose = new ChooseDialog(activity);
        choose.setOnFeedClickListener(() -> clicks.add("feed"));
        choose.setOnShareClickListener(() -> clicks.add("share"));
        choose.show();
        choose.findViewById(R.id.btn_share).performClick();
        choose.findViewById(R.id.btn_feed).performClick();

        assertEquals("[know, share, feed]", clicks.toString());
    }

    @Test
    public void theLoadingViewAnimatesToTheClampedProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomLoadingView loading = new CustomLoadingView(activity);
        activity.setContentView(loading);
        loading.animateProgress(40, 300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(40, loading.getCurrent());

        loading.animateProgressFrom(40, 150, 300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(100, loading.getCurrent());

        // a new target while an animation still runs replaces it
        loading.animateProgress(90, 1000);
        loading.animateProgress(20, 100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        assertEquals(20, loading.getCurrent());
    }

    @Test
    public void theLoaderDeclaredInALayoutHoldsTheAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomLottieView loader = new CustomLottieView(activity, Robolectric.buildAttributeSet().build());
        loader.onStart();
        assertTrue(loader.findViewById(R.id.lottie_view) instanceof LottieAnimationView);
    }

    @Test
    public void theToastShowsItsTextInAnOverlayWindowUntilHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = WindowManagerGlobal.getInstance().getWindowViews().size();
        CSIIToast toast = new CSIIToast(activity);
        toast.show("已复制");

        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        assertEquals(before + 1, views.size());
        View toastView = views.get(views.size() - 1);
        assertEquals("已复制", ((TextView) toastView.findViewById(R.id.tv_custom_toast)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) toastView.getLayoutParams()).type);
        toast.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, WindowManagerGlobal.getInstance().getWindowViews().size());

        // each delayed toast goes when its own time is up
        toast.showDelayed("一", 100);
        toast.showDelayed("二", 100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(before, WindowManagerGlobal.getInstance().getWindowViews().size());
    }
}
