/*
 * Builds a non-cancelable alert that explains denied permissions and offers this app's details
 * screen in system settings. The constructor sets a default title, message and both buttons, and
 * the setters replace them before show(). The positive button always opens the settings screen.
 * The negative button calls only the listener it was given.
 */
package tech.belnevex.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Offers the app's system settings screen after a permission was denied for good. The positive
 * button opens the screen (for a result under requestCode when started from an Activity).
 */
public class SettingDialog {

    private final AlertDialog.Builder builder;
    private final Context context;
    private final int requestCode;
    /**
     * Read by the negative button's wrapper at click time; when it is null the click calls
     * nothing.
     */
    private DialogInterface.OnClickListener negativeListener;

    SettingDialog(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
        builder = AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("权限申请失败")
                .setMessage("您拒绝了我们必要的一些权限，请在设置中授权，否则功能无法正常使用！");
        setPositiveButton("去设置");
        setNegativeButton("取消", null);
    }

    public SettingDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public SettingDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public SettingDialog setPositiveButton(String text) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
            }
        });
        return this;
    }

    public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }

    private void openSettings() {
        // The package URI makes the settings screen show this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // From an Activity the screen is started for a result, so the Activity's onActivityResult
        // receives requestCode when the user returns; any other context needs a new task.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
