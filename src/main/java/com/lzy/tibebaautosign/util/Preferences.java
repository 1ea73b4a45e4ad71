/*
 * Wraps one SharedPreferences file as a singleton. init creates it once; later init calls return
 * the same object and ignore their arguments, and getInstance throws until init has run. put and
 * get choose the typed accessor from the runtime type of the value or default, and every write
 * goes through ApplyHelper.
 */
package com.lzy.tibebaautosign.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class Preferences {
    /**
     * Kept for the singleton's whole lifetime; the application passes itself here.
     */
    private Context context;

    /**
     * The constructor overwrites this default, so the file actually used is the one given to the
     * first init.
     */
    public String prefName = "share_data";

    private Preferences(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    private static Preferences instance;

    /**
     * Only the first call's context and filename take effect; the lock stops two early callers
     * from each building an instance.
     */
    public static Preferences init(Context context, String filename) {
        //DCL
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences(context, filename);
                }
            }
        }
        return instance;
    }

    public static Preferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException("you should can getInstance(Context context, String filename) when first time use !");
        }
        return instance;
    }

    /**
     * Values of any type other than String, Integer, Boolean, Float or Long are stored as their
     * toString() text. A null value reaches that branch and throws NullPointerException.
     */
    public void put(String key, Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        ApplyHelper.applyOrCommit(editor);
    }

    /**
     * 返回指定键的值，（值的类型一般和defaultValue一样，你应该知道你存入的数据类型）
     *
     * @param defaultValue 表明返回的值类型是什么
     */
    public Object get(String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);

        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }


    /**
     * Removes the key through the same apply-or-commit path as put.
     */
    public void remove(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);

        ApplyHelper.applyOrCommit(editor);
    }

    /**
     * 返回所有的键值对
     */
    public Map<String, ?> getAll() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    /**
     * 版本兼容操作类
     */
    private static class ApplyHelper {
        /**
         * Looked up once, when the class loads; a null result makes every write use commit().
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method method = null;
            try {
                method = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // apply() is unavailable; applyOrCommit() falls back to commit()
            }

            return method;
        }

        /**
         * apply() saves asynchronously. If it was not found, or invoking it through reflection
         * throws, commit() writes synchronously on the caller's thread instead.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException unused) {
            } catch (IllegalAccessException unused) {
            } catch (InvocationTargetException unused) {
            }

            editor.commit();
        }
    }

}
