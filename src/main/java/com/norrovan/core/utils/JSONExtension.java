/*
 * Shares one configured Jackson ObjectMapper for reading and writing JSON. Any failure is turned
 * into a null result after the stack trace is printed. The opt* readers pull typed values out of a
 * parsed Map and return a fallback when a value is missing or unreadable.
 */
package com.norrovan.core.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * Jackson 的 JSON 读写，以及从 Map 中按类型读取值的 opt* 方法。解析失败时返回 null。
 */
public class JSONExtension {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseMap(String json) {
        // Parses into a raw Map and returns null when the text fails to parse.
        return parseObject(json, Map.class);
    }

    public static String toJSONString(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] toJSONBytes(Object object) {
        try {
            return mapper.writeValueAsBytes(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T convertValue(Object object, Class<T> clazz) {
        // Unlike the other methods, this one does not catch: a failed conversion throws Jackson's
        // IllegalArgumentException to the caller.
        return mapper.convertValue(object, clazz);
    }

    public static String optString(Map<String, Object> map, String key) {
        return optString(map, key, "");
    }

    public static String optString(Map<String, Object> map, String key, String fallback) {
        Object value = map == null ? null : map.get(key);
        return value == null ? fallback : value.toString();
    }

    public static int optInt(Map<String, Object> map, String key) {
        return optInt(map, key, 0);
    }

    public static int optInt(Map<String, Object> map, String key, int fallback) {
        // Casts the long result, so values outside the int range wrap: 4294967297 becomes 1.
        return (int) optLong(map, key, fallback);
    }

    public static long optLong(Map<String, Object> map, String key) {
        return optLong(map, key, 0L);
    }

    public static long optLong(Map<String, Object> map, String key, long fallback) {
        Object value = map == null ? null : map.get(key);
        // Numbers convert directly, with decimals truncated (3.9 gives 3). Other values are parsed
        // from their text, so "42" gives 42, while "3.5" or "abc" return the fallback.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? fallback : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static double optDouble(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Missing values, a null map and unparsable text all give 0.
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
