/*
 * Wraps one private SharedPreferences file, the default _QAV_LOG_ or a caller-given name, behind
 * typed getters and setters. Each write opens its own editor and commits with asynchronous apply,
 * so it returns before reaching disk. Reads swallow exceptions and fall back to the caller's
 * default. append builds on getString and putString, and clean removes every stored key in one
 * edit.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SharedPrefferences工具类
 *
 */
class Storage {

    /**
     * Used when no name, or an empty one, is given to newStorage.
     */
    private String PREFERENCE_NAME = "_QAV_LOG_";

    private SharedPreferences sharedPreferences = null;

    private Context context;

    /**
     * Instances come only from newStorage, which does not cache, so each call builds a new
     * wrapper; Android still shares the underlying preferences object per name.
     */
    private Storage(Context context, String spName) {
        this.context = context;
        sharedPreferences = this.context.getSharedPreferences(TextUtils.isEmpty(spName) ? PREFERENCE_NAME : spName, Context.MODE_PRIVATE);
    }

    public static Storage newStorage(Context context) {
        return newStorage(context, null);
    }

    public static Storage newStorage(Context context, String spName) {
        return new Storage(context, spName);
    }

    /**
     * Null or empty keys and values are ignored, so an empty string is never stored; use remove to
     * clear a key.
     */
    public void putString(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            apply(editor);
        }
    }

	/**
	 * Single commit point for every write; apply queues the disk write in the background.
	 */
	private void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            apply(editor);
        }
    }

    public void putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            apply(editor);
        }
    }

    public void putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            apply(editor);
        }
    }

    public void putFloat(String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            apply(editor);
        }
    }

    /**
     * Unlike putString, only the key is checked and the set is passed on as given.
     */
    public void putStringSet(String key, Set<String> value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(key, value);
            apply(editor);
        }
    }

    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            apply(editor);
        }
    }

    public boolean contains(String key) {
        boolean result = false;
        try {
            result = sharedPreferences.contains(key);
        } catch (Exception e) {
        }
        return result;
    }

    public Map<String, Object> getAll() {
        return (Map<String, Object>) sharedPreferences.getAll();
    }

    /**
     * On any read failure, such as the key holding a non-string value, the passed default is
     * returned.
     */
    public String getString(String key, String val) {
        try {
            val = sharedPreferences.getString(key, val);
        } catch (Exception e) {
        }

        return val;
    }

    public Set<String> getStringSet(String key, Set<String> val) {
        try {
            val = sharedPreferences.getStringSet(key, val);
        } catch (Exception e) {
        }

        return val;
    }

    public boolean getBoolean(String key, boolean val) {
        try {
            val = sharedPreferences.getBoolean(key, val);
        } catch (Exception e) {

        }
        return val;
    }

    public long getLong(String key, long val) {

        try {
            val = sharedPreferences.getLong(key, val);
        } catch (Exception e) {
        }
        return val;
    }

    public int getInt(String key, int val) {

        try {
            val = sharedPreferences.getInt(key, val);
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Example: stored "ab" with text "c" becomes "abc"; with nothing stored, text alone is stored,
     * and null or empty text stores nothing.
     */
    public void append(String key, String text) {
        String record = getString(key, null);
        if (!TextUtils.isEmpty(record)) {
            putString(key, record + text);
        } else {
            if (text != null) {
                putString(key, text);
            }
        }
    }

    /**
     * An already empty file returns before any editor is created; otherwise all keys are removed
     * in one apply.
     */
    public void clean() {
        Map<String, ?> tempMap = sharedPreferences.getAll();
        if (tempMap == null || tempMap.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> set = tempMap.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            editor.remove(key);
        }
        apply(editor);
    }
}
