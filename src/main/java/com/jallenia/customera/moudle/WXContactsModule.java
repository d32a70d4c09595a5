/*
 * Lets script pick one phone contact and get back its name and number. requestContactAuthor stores
 * the callback, then either opens the system picker at once when contact permission is held, or
 * shows a notice and requests the permission through AndPermission, where
 * ContactsPermissionListener opens the picker after a grant. The picker result comes back to
 * onActivityResult, which reads the row with getPhoneContacts and answers the stored callback with
 * a JSON string such as {"name":"A","phone":"123456"}, or an empty string on cancel or missing
 * data. The jsCallback field is the state shared with the listener; each new request replaces it
 * and activity destruction clears it.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import org.json.JSONObject;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.utils.MADPLogger;

public class WXContactsModule extends WXModule {

    private static final String TAG = "WXContactsModule";
    /**
     * Also passed by ContactsPermissionListener.onSucceed, so a contact picked right after a fresh
     * grant reaches onActivityResult.
     */
    static final int REQUEST_CONTACTS_CODE = 2457;
    /**
     * Package-private so ContactsPermissionListener can answer it; only the latest request's
     * callback is kept.
     */
    JSCallback jsCallback;

    /**
     * 获取通讯录的联系人
     *
     * @param jsCallback
     */
    @JSMethod
    public void requestContactAuthor(JSCallback jsCallback) {
        // Stored before any dialog so the asynchronous picker and permission paths can reach it
        // later.
        this.jsCallback = jsCallback;
        WXContactsModule module = this;
        if (AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.CONTACTS))) {
            //已有权限执行后续操作
            MADPLogger.d(TAG, "已有权限");
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                    REQUEST_CONTACTS_CODE);
        } else {
            // Not cancelable, so the notice is left only through its 我知道了 button, which starts the
            // permission request.
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), Permission.CONTACTS)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                                MADPLogger.d(TAG, "开始申请权限");
                                // The request outcome goes to ContactsPermissionListener, not to
                                // onActivityResult; only the picker and the settings dialog return
                                // there.
                                AndPermission.with(module.mWXSDKInstance.getContext())
                                        .requestCode(1001)
                                        .permission(Permission.CONTACTS)
                                        .callback(new ContactsPermissionListener(module))
                                        .rationale((requestCode, rationale) -> {
                                            AndPermission.rationaleDialog(module.mWXSDKInstance.getContext(), rationale)
                                                    .setNegativeButton("取消", (dialog1, which1) -> {
                                                        rationale.cancel();
                                                    }).show();
                                            // JS is answered once the user chooses: the contact
                                            // picked after 继续, or empty after 取消 (onFailed).
                                        })
                                        .start();
                            }
                    ).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked contact with RESULT_OK sends JSON or an empty string, a cancelled picker sends
        // an empty string, and 20005 (return from settings) sends an empty callback; other request
        // codes are ignored.
        if (requestCode == REQUEST_CONTACTS_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri contactsData = data.getData();
                String phoneContacts = getPhoneContacts(contactsData);
                // Null means the query gave no cursor or no rows.
                if (phoneContacts != null) {
                    WexCallbackUtils.invokeStringCallback(phoneContacts, jsCallback);
                } else {
                    MADPLogger.d("WXContactsModule::onActivityResult::contact is null");
                    WexCallbackUtils.invokeStringCallback("", jsCallback);
                }
            } else {
                MADPLogger.d("WXContactsModule::onActivityResult::data is null");
                WexCallbackUtils.invokeStringCallback("", jsCallback);
            }
        } else if (requestCode == REQUEST_CONTACTS_CODE && resultCode == Activity.RESULT_CANCELED) {
            MADPLogger.d("WXContactsModule::onActivityResult::cancle");
            WexCallbackUtils.invokeStringCallback("", jsCallback);
        } else if (requestCode == 20005) {
            //总是拒绝权限确认框中点击了去 设置回调
            MADPLogger.d(TAG, "system setting permission callback");
            WexCallbackUtils.invokeEmptyCallback(jsCallback);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Drops the callback held since the last request together with its activity.
        if (jsCallback != null) {
            jsCallback = null;
        }
    }

    /**
     * Reads the first row of the picked data URI into JSON with name and phone keys, and returns
     * null when there is no cursor or no row.
     */
    private String getPhoneContacts(Uri uri) {
        JSONObject object = new JSONObject();
        ContentResolver resolver = mWXSDKInstance.getContext().getContentResolver();
        // 取得电话本中开始一项的光标，必须先moveToFirst()
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // A read or put that throws is only logged, and the JSON built so far is returned,
            // e.g. "{}" if reading the name failed.
            try {
                // 取得联系人名字
                int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String name = cursor.getString(nameColumn);
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                object.put("name", TextUtils.isEmpty(name) ? "" : name);
                // Spaces are stripped from the number, e.g. "12 34 56" becomes "123456"; a null or
                // empty value is stored as "".
                object.put("phone", TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber.replaceAll(" ", ""));
            } catch (Exception e) {
                MADPLogger.d("WXContactsModule::getPhoneContacts::" + e.getMessage());
            } finally {
                // Closed in both branches, including after an exception.
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return object.toString();
    }
}
