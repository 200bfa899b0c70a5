package cn.com.ixvozo.library.utils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class StringUtil {

    /** The map as a JSON object text. */
    public static String hashMapToJson(HashMap<String, Object> map) {
        return JSON.toJSONString(map);
    }

    /** True for null, "" and blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
