package com.peldaro.tuan.paser;

import android.util.Xml;

import com.peldaro.tuan.view.wheelview.WheelTextInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解释省份、城市、地区 数据xml 解析类
 */
public class XmlParser {
	/**
	 * @param inputStream
	 *            输入流
	 * @return List<WheelTextInfo>
	 */
	public static List<WheelTextInfo> parseProvince(InputStream inputStream) {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		List<WheelTextInfo> infos = null;
		WheelTextInfo info = null;
		try {
			String name = null;
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infos = new ArrayList<WheelTextInfo>();
					break;
				case XmlPullParser.START_TAG:
					name = xmlPullParser.getName();
					if (name.equals("Province")) {
						info = new WheelTextInfo();
						// Attributes are read by position, not name: index 0 is the number and
						// index 1 the text.
						info.mIndex = Integer.parseInt(xmlPullParser.getAttributeValue(0));
						info.mText = xmlPullParser.getAttributeValue(1);
					}
					break;
				case XmlPullParser.END_TAG:
					if (xmlPullParser.getName().equals("Province")) {
						infos.add(info);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			infos = new ArrayList<WheelTextInfo>();
		} catch (IOException e) {
			e.printStackTrace();
			infos = new ArrayList<WheelTextInfo>();
		}

		return infos;
	}

	/**
	 * @param inputStream
	 *            输入流
	 * @return List<WheelTextInfo>
	 */
	public static List<WheelTextInfo> parseCity(InputStream inputStream) {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		List<WheelTextInfo> infos = null;
		WheelTextInfo info = null;
		try {
			String name = null;
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infos = new ArrayList<WheelTextInfo>();
					break;
				case XmlPullParser.START_TAG:
					name = xmlPullParser.getName();
					if (name.equals("City")) {
						info = new WheelTextInfo();
						// City uses a different layout from Province: attribute 1 is the text and
						// attribute 2 is the number.
						info.mText = xmlPullParser.getAttributeValue(1);
						info.mIndex = Integer.parseInt(xmlPullParser.getAttributeValue(2));
					}
					break;
				case XmlPullParser.END_TAG:

					if (xmlPullParser.getName().equals("City")) {
						infos.add(info);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			infos = new ArrayList<WheelTextInfo>();
		} catch (IOException e) {
			e.printStackTrace();
			infos = new ArrayList<WheelTextInfo>();
		}

		return infos;
	}

	/**
	 * @param inputStream
	 *            输入流
	 * @return List<WheelTextInfo>
	 */
	public static List<WheelTextInfo> parseCountry(InputStream inputStream) {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		List<WheelTextInfo> infos = null;
		WheelTextInfo info = null;
		try {
			String name = null;
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infos = new ArrayList<WheelTextInfo>();
					break;
				case XmlPullParser.START_TAG:
					name = xmlPullParser.getName();
					if (name.equals("District")) {
						info = new WheelTextInfo();
						// District follows the City layout: attribute 1 is the text and attribute
						// 2 is the number.
						info.mText = xmlPullParser.getAttributeValue(1);
						info.mIndex = Integer.parseInt(xmlPullParser.getAttributeValue(2));
					}
					break;
				case XmlPullParser.END_TAG:
					if (xmlPullParser.getName().equals("District")) {
						infos.add(info);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			infos = new ArrayList<WheelTextInfo>();
		} catch (IOException e) {
			e.printStackTrace();
			infos = new ArrayList<WheelTextInfo>();
		}

		return infos;
	}

}
