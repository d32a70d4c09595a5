/*
 * Runs root, debug, Xposed and emulator checks from EasyProtectorLib and reports whether the app
 * runs in an emulator.
 */
package com.jallenia.customera.utils;

import android.content.Context;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;

public class ProtectorUtil {

    public static boolean isEnvironmentUnsafe(Context context){
        String  unsafeReason = "";
        // Each check that fires appends a Chinese label to unsafeReason, in check order.
        if (EasyProtectorLib.checkIsRoot()){//是否运行在root模式
            unsafeReason+="运行在root模式";
        }
        if (EasyProtectorLib.checkIsDebug(context)){
            unsafeReason+="运行在调试模式";
        }
        if (EasyProtectorLib.checkXposedExistAndDisableIt()){
            unsafeReason+="存在"+"xposed"+"三方框架";
        }
        // The callback ignores the emulator details; this boolean alone decides the return value.
        boolean checkIsRunInEmulator = EasyProtectorLib.checkIsRunningInEmulator(context, new EmulatorCheckCallback() {
            @Override
            public void findEmulator( String emulatorInfo) {
            }
        });
        if(checkIsRunInEmulator){
            unsafeReason+="运行在模拟器";
        }
        return checkIsRunInEmulator;
    }
}
