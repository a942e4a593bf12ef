package com.peldaro.tuan.paser;

import com.google.gson.Gson;
import com.peldaro.tuan.domain.PageBean;
import com.peldaro.tuan.domain.PageBeanObject;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Json 解析， 通用方法
 */
public class JSONParser {

	/**
	 * getResult: 解析数据解果
	 */
	public static int getResult(String result) throws JSONException {
		// Returns -100 when the input is null or empty, so callers can tell "no response" apart
		// from a parsed code. A non-empty body without a "result" key throws JSONException
		// instead.
		int code = -100;
		if(StringUtils.isNotEmpty(result)) {
			JSONObject object = new JSONObject(result);
			code = object.getInt("result");
		}
		return code;
	}

	/**
	 * getData: 解析数据实体
	 */
	public static <T> T getData(String result, Class c) throws JSONException {
		// The "data" member is read back as a string and handed to Gson, so both an object and an
		// array under "data" work. A missing key throws JSONException.
		JSONObject object = new JSONObject(result);
		String data = object.getString("data");
		Gson gson = new Gson();
		return (T) gson.fromJson(data, c);
	}

	
	public static JSONObject getData(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		// optJSONObject returns null when "data" is absent or is not an object; this method does
		// not throw for that case.
		return object.optJSONObject("data");
	}
	
	
	public static <T> List<T> getDataList(String result, Type type) throws JSONException {
		JSONObject object = new JSONObject(result);
		String data = object.getString("data");
		Gson gson = new Gson();
		// The type must be a full generic list type, so Gson builds elements of T and not untyped
		// maps.
		return gson.fromJson(data, type);
	}
	
	public static <T> PageBean<T> getPageBean(String result, Type type) throws JSONException {
		Gson gson = new Gson();
		// The whole response is mapped to the page type, not just the "data" member, so the type
		// must describe the outer envelope.
		return gson.fromJson(result, type);
	}

	public static <T>PageBeanObject<T> getPageBeanObject(String result, Type type)throws JSONException {
		Gson gson = new Gson();
		return gson.fromJson(result, type);
	}


}
