/*
 * Wraps one private SharedPreferences file and offers three storage formats: Java-serialized
 * objects as Base64 strings, booleans or plain strings, and lists as Gson JSON. Every write uses
 * apply(), so the in-memory value changes at once and the disk write happens in the background. A
 * key must be read back with the getter that matches the setter that wrote it.
 */
package com.apps.hw.hms;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 本地存储（SharedPreferences）：登录信息、VIP状态、收藏列表，应用重启后仍然保留
 */
public class HuaWeiShared {
    private static final String SHARED_NAME = "call_show_shared";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private HuaWeiShared(Context context) {
        preferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static HuaWeiShared init(Application application) {
        return new HuaWeiShared(application);
    }

    // 保存可序列化的对象
    public void setEntity(String key, Object entity) {
        // A non-Serializable entity throws NotSerializableException here; it is caught and
        // printed, and the key keeps its previous value.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(entity);
            out.close();
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getEntity(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        // Base64 or class errors during decoding return null, the same result as a missing key.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setValue(String key, Object value) {
        if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            // Anything but a Boolean is stored as text, so 5 is read back as "5" and null as
            // "null".
            preferences.edit().putString(key, String.valueOf(value)).apply();
        }
    }

    public Object getValue(String key, Object defaultValue) {
        // The default's type picks the reader, so a key written with a Boolean must be read with a
        // Boolean default; getString on a boolean key throws ClassCastException.
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        }
        return preferences.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public <T> void setListEntity(String key, List<T> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    // 没有保存时返回null
    public <T> List<T> getListEntity(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        // The parameterized List<clazz> type makes Gson build clazz elements rather than generic
        // maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
