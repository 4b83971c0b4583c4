/*
 * A key-value store with a memory map in front of optional SharedPreferences. put and save always
 * update the map. When preferences exist, they also write strings, numbers, booleans and other
 * Serializable objects through apply, storing the objects as prefixed Base64 text. get reads the
 * map first and falls back to preferences only for keys the map lacks, decoding the prefixed text.
 * The typed getters default to null, 0 or false.
 */
package com.obnoro.kangxi.framework.component.storage;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 键值存储, 值保存在内存里(可存任意对象); 带 SharedPreferences 时字符串、数字、布尔值
 * 和可序列化的对象(如崩溃恢复的课程数据)同时写入文件, 重启后仍可读到
 */
public class Storage {

    /**
     * Marks stored strings that hold a serialized object, so get decodes them instead of returning
     * the text.
     */
    private static final String OBJECT_PREFIX = "serialized:";

    private final SharedPreferences preferences;

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * A null preferences gives a memory-only store.
     */
    Storage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Object get(String key) {
        // A key in the map wins even when its value is null; with no preferences, get is a plain
        // map lookup.
        if (values.containsKey(key) || preferences == null) {
            return values.get(key);
        }
        // Values read from preferences are not copied into the map, so each later miss reads and
        // decodes again.
        Object stored = preferences.getAll().get(key);
        return stored instanceof String && ((String) stored).startsWith(OBJECT_PREFIX) ? decode((String) stored) : stored;
    }

    public void put(String key, Object value) {
        // The map is updated first, so get sees the new value at once, before apply reaches disk.
        values.put(key, value);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            write(editor, key, value);
            editor.apply();
        }
    }

    /**
     * 一次保存多个值
     */
    public void save(Map<String, Object> data) {
        values.putAll(data);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                write(editor, entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
    }

    /**
     * 可序列化的对象写成 Base64 字符串, 其他对象只保存在内存里
     */
    private static void write(SharedPreferences.Editor editor, String key, Object value) {
        // String is checked before Serializable because strings are Serializable but must stay
        // plain text. Other Serializable types, such as Double, are stored encoded.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Serializable) {
            editor.putString(key, encode((Serializable) value));
        } else {
            // A null or non-serializable value is removed from preferences and lives only in
            // memory, so it is gone after a restart.
            editor.remove(key);
        }
    }

    private static String encode(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return OBJECT_PREFIX + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    private static Object decode(String text) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(
                    Base64.decode(text.substring(OBJECT_PREFIX.length()), Base64.NO_WRAP))).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A value that fails to decode reads as null, as if absent.
            return null;
        }
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = get(key);
        // Non-numbers, including numeric strings, read as 0; a Long outside int range is narrowed
        // by intValue.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public boolean contains(String key) {
        // A key mapped to null, or whose stored object fails to decode, counts as absent.
        return get(key) != null;
    }

    /**
     * Removes the keys from memory and from preferences in one apply; unknown keys are ignored.
     */
    public void remove(String... keys) {
        for (String key : keys) {
            values.remove(key);
        }
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        }
    }
}
