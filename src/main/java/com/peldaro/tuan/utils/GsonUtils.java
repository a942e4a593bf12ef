/*
 * Parses JSON text with a new Gson per call, either by class or by TypeToken for generic types;
 * malformed JSON is printed and yields null instead of throwing.
 */
package com.peldaro.tuan.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
	
	public static <T> T jsonToBean(String jsonResult, Class<T> clazz){
		Gson gson = new Gson();
		T t = null;
		try {
			t = gson.fromJson(jsonResult, clazz);
		} catch (JsonSyntaxException e) {
			// Logger output is disabled, so only the stack trace appears.
			Logger.i(clazz.getName() + " is wrong");
			e.printStackTrace();
		}
		return t;
	}
	
	public static <T> T jsonToBean(String jsonResult, TypeToken<T> typetoken){
		Gson gson = new Gson();
		T t = null;
		try {
			t = gson.fromJson(jsonResult, typetoken.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}

}
