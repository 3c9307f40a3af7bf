/*
 * Room type converters that store a URL list as a Gson JSON array string and parse it back, for
 * example [a, b] becomes ["a","b"] and back.
 */
package com.weldemex.kuozhi.clean.utils.room;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MediaTypeConverter {
    @TypeConverter
    public static String fromUrls(List<String> urls) {
        return new Gson().toJson(urls);
    }

    @TypeConverter
    public static List<String> toUrls(String json) {
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
