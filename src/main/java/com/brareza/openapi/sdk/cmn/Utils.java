/*
 * Static helpers for the SDK: null-tolerant emptiness checks, reducing a string to its digits,
 * turning a stack trace into text, closing streams and connections without throwing, and the
 * pieces used to sign a request (a yyyyMMddHHmmss timestamp, a random salt that is new for each
 * request, and a Base64 HMAC-SHA256).
 */
package com.brareza.openapi.sdk.cmn;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	public static boolean isEmpty(String s) {
		return (s == null || s.isEmpty());
	}
	
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
	
	public static boolean isNotEmpty(List<?> list) {
		return (list != null && !list.isEmpty());
	}
	
	public static boolean isNotEmpty(TreeMap<?, ?> map) {
		return (map != null && !map.isEmpty());
	}
	
	public static String onlyNumber(String s) {
		if(s == null) {
			return null;
		}
		
		// Removes every non-digit, so "02-123-4567" becomes "021234567"; input made only of
		// symbols gives an empty string, not null.
		return s.replaceAll("[^0-9]", "");
	}
	
	public static String formatString(String format, Object...args) {
		return String.format(format, args);
	}
	
	public static String toString(Exception e) {
		if(e == null) {
			return null;
		}
		
		StringWriter sw = new StringWriter();
		// Captures the same text printStackTrace would print to the console, so it can be put into
		// a response or a log line.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
	
	public static void close(Closeable c) {
		if(c != null) {
			// Exceptions are swallowed so that a finally block calling this cannot replace an
			// exception thrown earlier.
			try {
				c.close();
			}catch(Exception e) {
				// 닫기 실패는 무시
			}
		}
	}
	
	public static void close(HttpURLConnection conn) {
		if(conn != null) {
			conn.disconnect();
		}
	}
	
	/**
	 * 요청 시각(TIMESTAMP, yyyyMMddHHmmss)
	 */
	protected static String timestamp() {
		// Uses the JVM's default time zone; a new SimpleDateFormat on each call means no instance
		// of that non-thread-safe class is shared.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	
	/**
	 * 요청마다 새로 만드는 임의 문자열(SALT)
	 */
	protected static String randomSalt() {
		// The UUID's 36 characters minus its four hyphens leave 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * key로 서명한 data의 HMAC-SHA256(HASH, Base64)
	 */
	protected static String hmacSha256(String data, String key, String charset) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		// Key and data are encoded with the same charset given by the caller; an unsupported
		// charset name throws.
		mac.init(new SecretKeySpec(key.getBytes(charset), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(charset)));
	}
}
