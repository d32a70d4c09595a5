/*
 * Checks the contacts module's requestContactAuthor from the permission flow to the answer. A stub
 * provider is registered under the contacts authority, and the page call goes through the
 * rationale dialogs and a granted permission request. The pick screen's result is then handed back
 * through the instance and the answer read as JSON. A cancelled pick is checked afterwards on the
 * same page.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jallenia.customera.component.ComponentPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WXContactsModuleTest {

    /** The device's contacts: one phone entry. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same single row, whatever its URI, projection or selection,
            // with a name and a number written with spaces.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"张三", "138 0013 8000"});
            return cursor;
        }

        /**
         * The remaining methods only fill the abstract members a ContentProvider must define.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void requestContactAuthorAnswersThePickedContact() throws Exception {
        // Registered before the page call, so the module's lookup of the picked contact reaches
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ModulesPage page = new ModulesPage();
        ComponentPage.Answers reply = new ComponentPage.Answers();
        // Denied before: the rationale comes first, and the user goes on.
        shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // The call only opens the rationale; two dialogs are confirmed and the permission granted
        // before the pick screen is started.
        page.call("weex-contacts", "requestContactAuthor", reply);
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.answerPermissionRequest(true);

        ShadowActivity.IntentForResult pick = page.startedForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        // The id 7 in the picked URI is not looked at by the provider, which returns its one row
        // anyway.
        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        page.result(pick.requestCode, new Intent().setData(picked));
        JSONObject contact = new JSONObject((String) reply.last());
        assertEquals("张三", contact.getString("name"));
        // The spaces are gone in the answer: "138 0013 8000" arrives as "13800138000", and only
        // one answer came despite the dialogs.
        assertEquals("13800138000", contact.getString("phone"));
        assertEquals(1, reply.values.size());

        ComponentPage.Answers cancelled = new ComponentPage.Answers();
        page.call("weex-contacts", "requestContactAuthor", cancelled);
        // The permission granted above means no dialogs this time; a cancelled result with no data
        // is answered with an empty string rather than JSON.
        page.instance.onActivityResult(page.startedForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("", cancelled.last());
    }
}
