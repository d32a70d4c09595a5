/*
 * Drives the screenshot feedback flow end to end under Robolectric. A fake media-store provider
 * reports one freshly saved JPEG, and a change notification makes the app start the feedback
 * overlay with that file's path. The test then follows each screen hand-off through
 * AppTestSupport.nextStarted. In the editor it draws two strokes and undoes one, then checks the
 * share intent and the cached file that intent points to. The provider's static fields are the
 * state shared between the test and the app, and tearDown clears them so later queries see an
 * empty store.
 */
package com.jallenia.customera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jallenia.customera.screen.ScreenAlertDialog;
import com.jallenia.customera.screen.ShareAlertDialog;
import com.jallenia.customera.utils.FileUtils;
import com.jallenia.customera.utils.SharePreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A new screenshot opens the feedback overlay, then the editor, whose share sheet hands the
 * edited image to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreenshotFeedbackTest {

    /**
     * The phone's media store, holding the one image row the test adds.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by the test just before the change notification; while it is null, query returns an
         * empty cursor and the app sees no image.
         */
        static String path;
        /**
         * Seconds since the epoch, the unit of the DATE_ADDED column; the test derives it as
         * currentTimeMillis / 1000.
         */
        static long dateAdded;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns follow whatever projection the caller passes, so the app may
            // ask for any subset; once a path is set, a null projection would throw at
            // projection.length below.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Only these three columns get values; any other requested column stays null
                    // in the row.
                    switch (projection[i]) {
                        case MediaStore.Images.ImageColumns.DATA:
                            row[i] = path;
                            break;
                        case MediaStore.Images.ImageColumns.DISPLAY_NAME:
                            // The display name is the last path segment, e.g.
                            // Screenshot_20261217.jpg for the file the test writes.
                            row[i] = new File(path).getName();
                            break;
                        case MediaStore.Images.ImageColumns.DATE_ADDED:
                            row[i] = dateAdded;
                            break;
                        default:
                            break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the JPEG type, matching the single file the test saves.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The store is read-only here: inserts yield no URI, and updates or deletes report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Static state outlives the test instance, so it is cleared to keep the next test's
        // queries empty.
        MediaStoreProvider.path = null;
        AppTestSupport.finishAll();
    }

    @Test
    public void aScreenshotLeadsToTheEditorWhoseShareSheetHandsTheEditedImageToWechat() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the share target's package with the shadow package manager, so the share sheet
        // can resolve it.
        shadowOf(application.getPackageManager()).installPackage(wechat);
        // Puts the fake provider under the media authority, so the app's MediaStore queries reach
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Marks consent as given, so the launch skips the privacy dialog and goes straight on.
        SharePreferencesUtils.saveBoolean(application, "isFirst", true);
        AppTestSupport.launch(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN));

        // the system saves a screenshot
        File screenshot = new File(application.getExternalFilesDir("Screenshots"), "Screenshot_20261217.jpg");
        // A 120x200 white image; these dimensions are asserted again on the shared file, showing
        // that editing keeps the size.
        Bitmap image = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreProvider.path = screenshot.getAbsolutePath();
        // Set before the notification, so the app's query during it already sees the row.
        MediaStoreProvider.dateAdded = System.currentTimeMillis() / 1000;
        // This notification is what triggers the app; nothing is started until it fires.
        application.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        // The overlay is started asynchronously, so nextStarted polls for it instead of reading
        // the queue once.
        Intent overlay = AppTestSupport.nextStarted(FeedbackAndShareActivity.class);
        assertEquals(screenshot.getAbsolutePath(), overlay.getStringExtra("img"));
        // Robolectric only records started intents, so the overlay must be launched explicitly
        // from the captured one.
        FeedbackAndShareActivity feedback = AppTestSupport.launch(FeedbackAndShareActivity.class, overlay).get();
        feedback.findViewById(R.id.lay_share).performClick();
        assertTrue(feedback.isFinishing());

        Intent edit = AppTestSupport.nextStarted(ScreenShotEditActivity.class);
        // Type "1" is the mode checked below, where the feedback button is hidden.
        assertEquals("1", edit.getStringExtra("type"));
        AppTestSupport.launch(ScreenShotEditActivity.class, edit);
        // The editor is a dialog shown by the activity, read back as the latest dialog.
        ScreenAlertDialog editor = (ScreenAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        assertEquals(View.GONE, editor.findViewById(R.id.txt_edit_feedback).getVisibility());
        // The drawing view is the first child of the canvas container, and touch events go to it
        // directly.
        View canvas = ((ViewGroup) editor.findViewById(R.id.fly_edit_canvas)).getChildAt(0);
        editor.findViewById(R.id.txt_edit_pen).performClick();
        assertTrue(editor.findViewById(R.id.txt_edit_pen).isSelected());
        draw(canvas);
        editor.findViewById(R.id.txt_edit_mosaic).performClick();
        assertTrue(editor.findViewById(R.id.txt_edit_mosaic).isSelected());
        draw(canvas);
        // Each draw adds one path, so pen plus mosaic give 2; undo drops the last, leaving 1.
        assertEquals(2, strokes(editor.getEditedBitmap()));
        editor.findViewById(R.id.txt_edit_repeal).performClick();
        assertEquals(1, strokes(editor.getEditedBitmap()));
        editor.findViewById(R.id.txt_edit_share).performClick();

        ShareAlertDialog share = (ShareAlertDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.lay_share_friends).performClick();

        // The raw shadow queue is read here because the expected intent targets another package's
        // component, not one of the app's classes.
        Intent sent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Without the read-grant flag the receiving app could not open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jallenia.customera.fileprovider", stream.getAuthority());
        String name;
        // The file provider's display name identifies which file under the cache dir's share
        // folder was sent.
        try (Cursor cursor = application.getContentResolver().query(stream, null, null, null, null)) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
        Bitmap shared = BitmapFactory.decodeFile(new File(FileUtils.getDiskCacheDir(application) + "/share", name).getPath());
        assertNotNull(shared);
        assertEquals(120, shared.getWidth());
        assertEquals(200, shared.getHeight());
    }

    /**
     * The strokes drawn into the bitmap, as Robolectric's canvas records them.
     */
    private static int strokes(Bitmap bitmap) {
        // Robolectric's bitmap description contains "Path [" once per drawn path. Splitting with
        // limit -1 keeps trailing empty parts, and subtracting one counts the occurrences: a
        // description holding two paths splits into 3 parts, giving 2.
        return shadowOf(bitmap).getDescription().split("Path \\[", -1).length - 1;
    }

    private static void draw(View canvas) {
        // One complete stroke from (10,10) to (60,80) in 10 ms steps; all three events share the
        // same down time, so they form a single gesture.
        long time = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 60, 80, 0));
    }
}
