package com.tencent.tpshell;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls a static method by name, so the shell builds without the class it starts.
 */
public class EasyJNI {
    private static final String TAG = "EasyJNI";

    // A missing class or method, or a failing call, is logged and gives null.
    public static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object[] params) {
        try {
            Method method = Class.forName(className).getMethod(methodName, paramTypes);
            return method.invoke(null, params);
        } catch (Throwable e) {
            Log.e(TAG, "invoke " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
