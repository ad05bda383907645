/*
 * Stores a server API object's named values in insertion order. The typed getters throw
 * JSONException when a value is missing or has the wrong type, while the opt variants return their
 * fallback instead. toString writes the values back out as JSON text, and clear wipes text values
 * in this object and in every nested object.
 */
package com.ixrerex.netswipe.sdk.util.json;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * A JSON object of the server API. Text values are kept as StringBuilders, never as Strings, so that
 * card data can be wiped by {@link #clear()}; numbers, booleans and nested objects are kept as such.
 */
public class ApiJsonObject {

    /**
     * Insertion order fixes the member order in toString. Putting an existing name replaces its
     * value but keeps its original position.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    /**
     * Returns the stored builder, so a later clear() wipes what the caller holds. A number or
     * nested object under this name throws, just as a missing name does.
     */
    public StringBuilder getStringBuilder(String name) throws JSONException {
        Object value = values.get(name);
        if (value instanceof StringBuilder)
            return (StringBuilder) value;
        throw new JSONException("No text value for " + name);
    }

    /**
     * The fallback is also returned when the value exists but is not text.
     */
    public StringBuilder optStringBuilder(String name, StringBuilder fallback) {
        Object value = values.get(name);
        return value instanceof StringBuilder ? (StringBuilder) value : fallback;
    }

    /** The value as text: a text value itself, any other value written out. */
    public StringBuilder getValueAsStringBuilder(String name) throws JSONException {
        Object value = values.get(name);
        if (value == null)
            throw new JSONException("No value for " + name);
        // A JSON null throws just as a missing name does. A non-text value becomes a fresh
        // builder, for example Long 42 gives "42", and clear() does not reach that builder.
        return value instanceof StringBuilder ? (StringBuilder) value : new StringBuilder(value.toString());
    }

    public String optString(String name, String fallback) {
        Object value = values.get(name);
        // A JSON null and an absent name both yield the fallback.
        return value != null ? value.toString() : fallback;
    }

    public int getInt(String name) throws JSONException {
        Object value = values.get(name);
        // intValue truncates, so Double 3.9 gives 3.
        if (value instanceof Number)
            return ((Number) value).intValue();
        throw new JSONException("No number value for " + name);
    }

    /** Overwrites every text value, in nested objects too, and empties the object. */
    public void clear() {
        // Only text values and nested objects are overwritten; numbers and booleans are simply
        // dropped when the map is emptied.
        for (Object value : values.values()) {
            if (value instanceof StringBuilder)
                wipe((StringBuilder) value);
            else if (value instanceof ApiJsonObject)
                ((ApiJsonObject) value).clear();
        }
        values.clear();
    }

    static void wipe(StringBuilder text) {
        // setLength(0) on its own would leave the characters in the builder's backing array, so
        // each one is overwritten first.
        for (int i = 0; i < text.length(); i++)
            text.setCharAt(i, '\0');
        text.setLength(0);
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // A length above 1 means a member already follows "{", so a comma goes before every
            // member but the first.
            if (json.length() > 1)
                json.append(',');
            quote(json, entry.getKey()).append(':');
            Object value = entry.getValue();
            // null becomes the word null, and a nested object writes itself through its own
            // toString; everything else, text included, is quoted.
            if (value == null || value instanceof Number || value instanceof Boolean || value instanceof ApiJsonObject)
                json.append(value);
            else
                quote(json, value.toString());
        }
        return json.append('}').toString();
    }

    private static StringBuilder quote(StringBuilder json, String text) {
        json.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\')
                json.append('\\').append(c);
            else if (c < ' ')
                json.append(String.format("\\u%04x", (int) c));
            else
                json.append(c);
        }
        return json.append('"');
    }
}
