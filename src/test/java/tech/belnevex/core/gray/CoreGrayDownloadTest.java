package tech.belnevex.core.gray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.jallenia.customera.widget.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.R;

import worker.Environ;
import worker.Worker;

@RunWith(RobolectricTestRunner.class)
public class CoreGrayDownloadTest {

    private Environ env;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManagerDelegate.getInstance().addActivity(activity);
        env = Worker.newEnviron(null);
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void progressDialogFollowsTheDownloadAndClosesAtTheEnd() {
        env.setEnv("worker_downloadpers", "40");
        GrayDownloadTask task = new GrayDownloadTask(true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Environ[]{env});
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GrayProgressDialog);
        assertTrue(dialog.isShowing());
        // The layout's one progress bar is the class both dialogs cast to.
        View bar = dialog.findViewById(R.id.progress);
        assertTrue(bar instanceof MADPNumberProgressBar && bar instanceof NumberProgressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn_group).getVisibility());

        env.setEnv("worker_downloadpers", "100");
        await(() -> !dialog.isShowing());
        await(task::isCancelled);
    }

    @Test
    public void customListenerGetsTheProgressInstead() {
        List<String> calls = new ArrayList<>();
        GrayUIListener listener = new GrayUIListener() {
            @Override
            public void showDownloadDialog(int max) {
                calls.add("show " + max);
            }

            @Override
            public void grayDownLoadFileProgress(int progress) {
                if (calls.isEmpty() || !calls.get(calls.size() - 1).equals("progress " + progress)) {
                    calls.add("progress " + progress);
                }
            }

            @Override
            public void stopDownloadDialog() {
                calls.add("stop");
            }
        };
        env.setEnv("worker_downloadpers", "40");
        GrayDownloadTask task = new GrayDownloadTask(true, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Environ[]{env});
        await(() -> calls.contains("progress 40"));
        env.setEnv("worker_downloadpers", "100");
        await(() -> calls.contains("progress 100"));
        assertEquals("show 100", calls.get(0));
        assertEquals(calls.indexOf("stop") + 1, calls.indexOf("progress 100"));
        assertTrue(task.isCancelled());
        assertFalse(ShadowDialog.getLatestDialog() instanceof GrayProgressDialog);
    }
}
