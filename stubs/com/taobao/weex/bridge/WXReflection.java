// Stand-in helper of the Weex SDK: finds and calls @JSMethod methods and @WXComponentProp setters,
// converting page values (JSON text, strings, numbers) to the parameter types they declare.
package com.taobao.weex.bridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public final class WXReflection {
    private static final String TAG = "weex";

    private WXReflection() {
    }

    /**
     * The public @JSMethod method of type called name, or whose alias is name. Where several
     * share the name, the one taking argumentCount parameters is preferred.
     */
    public static Method findJSMethod(Class<?> type, String name, int argumentCount) {
        Method found = null;
        for (Method method : type.getMethods()) {
            JSMethod annotation = method.getAnnotation(JSMethod.class);
            if (annotation == null) {
                continue;
            }
            String alias = annotation.alias();
            if (JSMethod.NOT_SET.equals(alias) ? method.getName().equals(name) : alias.equals(name)) {
                if (found == null || (found.getParameterTypes().length != argumentCount
                        && method.getParameterTypes().length == argumentCount)) {
                    found = method;
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no @JSMethod " + name + " on " + type.getName());
        }
        return found;
    }

    /**
     * Calls method on target with args converted to its parameter types (missing trailing
     * arguments are null). A failure inside the method is logged and answers null, as the
     * SDK does for a page call.
     */
    public static Object invoke(Object target, Method method, Object... args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args != null && i < args.length ? args[i] : null, types[i]);
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "call " + method.getName() + " failed: " + e.getCause());
            e.getCause().printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** value as an instance of type, converting JSON text, strings and numbers as a page would send them. */
    public static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? convert("0", type) : null;
        }
        if (type.isPrimitive() ? isBoxOf(value, type) : type.isInstance(value)) {
            return value;
        }
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        if (type == String.class) {
            return value instanceof String ? value : (value instanceof Number || value instanceof Boolean ? String.valueOf(value) : text);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(String.valueOf(value).trim());
        }
        if (type == int.class || type == Integer.class) {
            return (int) toDouble(value);
        }
        if (type == long.class || type == Long.class) {
            return (long) toDouble(value);
        }
        if (type == float.class || type == Float.class) {
            return (float) toDouble(value);
        }
        if (type == double.class || type == Double.class) {
            return toDouble(value);
        }
        if (type.isAssignableFrom(JSONObject.class) || type == Map.class) {
            return JSON.parseObject(text);
        }
        if (type.isAssignableFrom(JSONArray.class) || type == List.class) {
            return JSON.parseArray(text);
        }
        return JSON.parseObject(text, type);
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String text = String.valueOf(value).trim();
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2);
        }
        return Double.parseDouble(text);
    }

    private static boolean isBoxOf(Object value, Class<?> primitive) {
        return (primitive == boolean.class && value instanceof Boolean)
                || (primitive == int.class && value instanceof Integer)
                || (primitive == long.class && value instanceof Long)
                || (primitive == float.class && value instanceof Float)
                || (primitive == double.class && value instanceof Double);
    }
}
