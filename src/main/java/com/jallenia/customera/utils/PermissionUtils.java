/*
 * Turns Android permission names into Chinese user-facing text and finds which requested
 * permissions are not yet granted. describePermissions explains why each kind of permission is
 * asked for, one line per kind, while getDeniedPermissionMessage names the denied permission
 * groups in a single prompt. getUngrantedPermissions flattens several permission arrays through
 * flattenToList, then checks each entry through filterUngranted. All members are static and keep
 * no state.
 */
package com.jallenia.customera.utils;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.belnevex.core.permission.AndPermission;

public class PermissionUtils {

    public static String describePermissions(List<String> permissions) {
        if (permissions == null || permissions.size() <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // One flag per category (storage, camera, microphone, install packages, fingerprint);
        // clearing a flag after appending keeps each category to one line, so the three storage
        // permissions give a single storage line.
        boolean[] notShownYet = new boolean[]{true, true, true, true, true};
        // Lines follow each category's first appearance: [CAMERA, READ_EXTERNAL_STORAGE,
        // WRITE_EXTERNAL_STORAGE] yields the camera line, a newline, then the storage line.
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                    if (notShownYet[0]) {
                        // Newlines go only between entries, never before the first.
                        if (!TextUtils.isEmpty(sb.toString())) {
                            sb.append("\n");
                        }
                        sb.append("存储：").append("当您使用“人脸识别,版本更新”等功能时，我们会请求您授权读取外部存储权限，用于存储文件。");
                        notShownYet[0] = false;
                    }
                    break;
                case Manifest.permission.CAMERA:
                    if (notShownYet[1]) {
                        if (!TextUtils.isEmpty(sb.toString())) {
                            sb.append("\n");
                        }
                        sb.append("相机：").append("当您使用”人脸识别”功能时，我们会请求您授权相机、照片的权限，用于拍照、视频拍摄并发布。");
                        notShownYet[1] = false;
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    if (notShownYet[2]) {
                        if (!TextUtils.isEmpty(sb.toString())) {
                            sb.append("\n");
                        }
                        sb.append("麦克风：").append("当您使用”人脸识别“功能，我们会请求您授权麦克风的权限，用于人脸识别录音。");
                        notShownYet[2] = false;
                    }
                    break;
                case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                    if (notShownYet[3]) {
                        if (!TextUtils.isEmpty(sb.toString())) {
                            sb.append("\n");
                        }
                        sb.append("安装应用：").append("当您使用”版本更新”功能时“，我们会请求您授权安装应用的权限，用于版本更新时安装应用。");
                        notShownYet[3] = false;
                    }
                    break;
                // Matched as a plain string, not a Manifest constant.
                case "FINGERPRINT":
                    if (notShownYet[4]) {
                        if (!TextUtils.isEmpty(sb.toString())) {
                            sb.append("\n");
                        }
                        sb.append("指纹：").append("当您使用指纹登录功能时，我们会请求您授权指纹，用于设置指纹登录。");
                        notShownYet[4] = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // Null means no listed permission had an explanation, the same result as null or empty
        // input.
        return !TextUtils.isEmpty(sb.toString()) ? sb.toString() : null;
    }

    public static String getDeniedPermissionMessage(List<String> deniedPermissions) {
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            return "获取权限失败，请手动授予权限";
        }
        List<String> permissionGroups = new ArrayList<>();
        for (String permission : deniedPermissions) {
            String group;
            // Only storage, camera and install-package permissions map to a group; any other
            // permission, microphone included, becomes null and is left out.
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                    group = "存储权限";
                    break;
                case Manifest.permission.CAMERA:
                    group = "相机权限";
                    break;
                case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                    group = "安装应用权限";
                    break;
                default:
                    group = null;
                    break;
            }
            // Names stay unique in first-seen order, so both storage permissions denied still name
            // storage once.
            if (group != null && !permissionGroups.contains(group)) {
                permissionGroups.add(group);
            }
        }
        if (!permissionGroups.isEmpty()) {
            StringBuilder permissionGroupText = new StringBuilder();
            for (String permissionGroup : permissionGroups) {
                // For denied [WRITE_EXTERNAL_STORAGE, CAMERA] the text is the storage and camera
                // names joined by the enumeration comma.
                if (permissionGroupText.length() == 0) {
                    permissionGroupText.append(permissionGroup);
                } else {
                    permissionGroupText.append("、").append(permissionGroup);
                }
            }
            // A single space follows the joined names inside the prompt.
            return String.format("获取权限失败，请手动授予%s", permissionGroupText.append(" "));
        }
        // Reached when every denied permission was unmapped, giving the same generic prompt as
        // empty input.
        return "获取权限失败，请手动授予权限";
    }

    public static List<String> flattenToList(String[]... permissionGroups) {
        // Arrays are concatenated in argument order with duplicates kept; null or no arrays give
        // an empty mutable list.
        List<String> flattenPermissions = new ArrayList<>();
        if (permissionGroups == null || permissionGroups.length <= 0) {
            return flattenPermissions;
        }
        for (String[] permissionGroup : permissionGroups) {
            flattenPermissions.addAll(Arrays.asList(permissionGroup));
        }
        return flattenPermissions;
    }

    public static List<String> getUngrantedPermissions(Context context, String[]... permissionGroups) {
        List<String> permissions = flattenToList(permissionGroups);
        return filterUngranted(context, permissions);
    }

    public static List<String> filterUngranted(Context context, List<String> permissions) {
        // The input list must not be null; the result keeps input order and holds only entries
        // AndPermission reports as not granted for this context.
        List<String> ungrantedPermissions = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (!AndPermission.hasPermission(context, permission)) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions;
    }
}
