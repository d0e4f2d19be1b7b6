/*
 * Reads the TracerPid field from this process's /proc/self/status once per process and logs
 * whether another process is tracing it. Nothing else acts on the result.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 启动时检查进程是否被调试器跟踪(/proc/self/status的TracerPid)，只记录结果，不做拦截
 */
public class TraceCheckManager {

    private static final String TAG = "TraceCheckManager";
    /**
     * Set before the file is read, so a failed read is not retried on a later init call.
     */
    private static boolean sChecked;

    public static synchronized void init(Context context) {
        if (sChecked) {
            return;
        }
        sChecked = true;
        int tracerPid = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // A line such as "TracerPid:\t1234" yields 1234. Zero means no tracer. If the
                    // line is missing, the default of zero stands and "not traced" is logged.
                    tracerPid = Integer.parseInt(line.substring("TracerPid:".length()).trim());
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "trace check failed: " + e.getMessage());
            // A read or parse failure logs only the error and skips the result line.
            return;
        }
        LogUtil.i(TAG, tracerPid != 0 ? "traced by pid " + tracerPid : "not traced");
    }
}
