/*
 * Offers static helpers used across screens: cast lookups of views, a pass-through for decrypting
 * server replies, and conversion between JSON text or objects and Java maps and lists.
 * getMapFromJson and getListFromJson convert only the top level, so nested values stay JSONObject
 * or JSONArray. jsonToMap and toJava recurse through every level. The parse helpers catch JSON
 * errors themselves: getMapFromJson returns an empty map, getListFromJson returns a possibly
 * shorter list, and getJSONByStr returns null.
 */
package www.woon.com.cn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.view.View;
import www.woon.com.cn.util.Encrypt;

/**
 * 公共方法: 找控件, 解密回复, JSON 与 Map/List 互转.
 */
public class Functions {

	/** 按 id 找控件并转成指定类型 */
	public static <T> T GT(Activity a, Class<T> c, int id) {
		// Class.cast throws ClassCastException if the view is not of type c. If no view has the
		// id, the null passes through the cast and is returned.
		return c.cast(a.findViewById(id));
	}

	public static <T> T GT(View v, Class<T> c, int id) {
		return c.cast(v.findViewById(id));
	}

	/** 解密服务端回复 */
	public static String desDecrypt(String s) {
		return Encrypt.desDecrypt(s);
	}

	/** JSON 对象文本转 Map (只转一层, 嵌套值仍是 JSONObject/JSONArray) */
	public static Map<String, Object> getMapFromJson(String s) {
		try {
			// toMap keeps nested objects and arrays as org.json types. Code that expects a nested
			// List needs jsonToMap instead.
			return toMap(new JSONObject(s));
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed text gives an empty map, not null.
			return new LinkedHashMap<String, Object>();
		}
	}

	/** JSON 数组文本转 List (每项一层 Map) */
	public static List<Map<String, Object>> getListFromJson(String s) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray arr = new JSONArray(s);
			for (int i = 0; i < arr.length(); i++) {
				// getJSONObject throws if an element is not an object. The objects added before
				// that point stay in the returned list.
				list.add(toMap(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			// opt returns JSONObject.NULL for a JSON null, so a key can map to that sentinel
			// rather than be absent.
			map.put(k, json.opt(k));
		}
		return map;
	}

	public static String mapToJson(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	public static String getJsonFromList(List<Map<String, Object>> list) {
		return new JSONArray(list).toString();
	}

	public static JSONObject getJsonFromMap(Map<String, Object> map) {
		return new JSONObject(map);
	}

	public static JSONObject getJSONByStr(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the two parsers above, this one returns null on bad input.
			return null;
		}
	}

	/** JSONObject 深度转 Map: 对象转 Map, 数组转 List, 其余值原样 */
	public static Map<String, Object> jsonToMap(JSONObject json) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			// Each value goes through toJava, so every nested level becomes a Map or List.
			map.put(k, toJava(json.opt(k)));
		}
		return map;
	}

	private static Object toJava(Object o) {
		if (o instanceof JSONObject) {
			return jsonToMap((JSONObject) o);
		}
		if (o instanceof JSONArray) {
			JSONArray arr = (JSONArray) o;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < arr.length(); i++) {
				list.add(toJava(arr.opt(i)));
			}
			return list;
		}
		// Strings, numbers, booleans and JSONObject.NULL are returned unchanged.
		return o;
	}
}
