/*
 * Prints prefixed messages to standard output only while isLogger is true.
 */
package com.peldaro.tuan.utils;

public class Logger {

	private static final boolean isLogger = false;  //是否开启日志显示

	public static void i(String msg) {
		if (isLogger) {
			System.out.println("Logger===>>" + msg);
		}
	}
	
}
