/*
 * Guards the process against debugging and emulators. antiDebuggable first exits at once if the
 * app is built debuggable or if SimulatorUtils reports an emulator. It then starts a background
 * loop that ends the process whenever a Java debugger is connected or /proc reports a tracer, and
 * runs one tracer check on the calling thread. guardRunning is volatile so the loop sees the write
 * made by stop, and guardThread stops a repeat call from starting a second loop while one is still
 * alive.
 */
package com.melvitix.powerenter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * 拒绝调试
 */
public class DebuggerUtils {

    private static Thread guardThread;
    private static volatile boolean guardRunning;

    /**
     * 是否可调试
     */
    public static boolean isDebuggable(Context context) {
        try {
            // A failure to read the flags gives false, so the caller continues rather than
            // exiting.
            int flags = context.getApplicationInfo().flags;
            return 0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 拒绝Debugger
     */
    public static void antiDebuggable(final Context context) {
        Log.e("main","是否模拟器 = " + SimulatorUtils.isEmulator(context));
        // 可调试
        if (isDebuggable(context)) {
            System.exit(0);
        }
        if(SimulatorUtils.isEmulator(context)){
            System.exit(0);
        }
        // This is set before the alive check, so a call that comes just after stop() revives the
        // old thread if it is still alive, because that thread reads the flag again after its
        // sleep.
        guardRunning = true;
        if (guardThread == null || !guardThread.isAlive()) {
            guardThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (guardRunning) {
                        try {
                            // The sleep comes first, so the first check runs 300 ms after start.
                            // An interrupt is only printed, and the loop keeps going while
                            // guardRunning stays true.
                            Thread.sleep(300);
                            // 是否连接着Debugger
                            if (Debug.isDebuggerConnected()) {
                                System.exit(0);
                            }
                            // 是否被追踪
                            if (isTracerAttached()) {
                                System.exit(0);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "SafeGuardThread");
            guardThread.start();
        } else {
            Log.e("main", "DebuggerUtils, start: thread is alive");
        }
        // 是否被追踪
        if (isTracerAttached()) {
            System.exit(0);
        }
    }


    /**
     * This only clears the flag and does not wait: the loop ends after its current sleep, within
     * about 300 ms, and a guard thread that is still alive blocks a new one until then.
     */
    public static void stop() {
        if (guardRunning) {
            guardRunning = false;
        }
    }

    /**
     * 查看进程的status文件，查找TracerPid内容
     * 如果不为0，表示程序已经被工具追踪，返回true
     */
    private static boolean isTracerAttached() {
        // This is the status file of this process, built with Locale.US so the pid is written with
        // ASCII digits.
        String name = String.format(Locale.US, "/proc/%d/status", Process.myPid());
        File file = new File(name);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    // For example, "TracerPid:\t1234" splits into two parts and 1234 gives true,
                    // while "TracerPid:\t0" is read and skipped. A line with any other number of
                    // colons is skipped.
                    String[] sp = line.split(":");
                    if(sp.length == 2){
                        int value = Integer.parseInt(sp[1].trim());
                        if (value != 0) {
                            return true;
                        }
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            // Any failure, including a parse failure, falls through to false.
            e.printStackTrace();
        }
        return false;
    }
}
