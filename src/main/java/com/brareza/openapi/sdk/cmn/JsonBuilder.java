/*
 * Builds JSON object text: each pair goes to a LineBuffer with a ", " separator and a "name":
 * value format, and toString wraps the result in braces.
 */
package com.brareza.openapi.sdk.cmn;

public class JsonBuilder {
	private LineBuffer lb = new LineBuffer();
	
	public JsonBuilder appendItem(String name, Object value) {
		lb.appendItem(", ", "\"%s\": %s", name, value);
		return this;
	}
	
	public JsonBuilder appendItemQuoted(String name, Object value) {
		// A null value stays unquoted; any other value becomes an escaped JSON string.
		return appendItem(name, (value == null) ? null : quote(String.valueOf(value)));
	}
	
	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for(char ch : s.toCharArray()) {
			if(ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			}else if(ch == '\n') {
				sb.append("\\n");
			}else if(ch == '\r') {
				sb.append("\\r");
			}else if(ch == '\t') {
				sb.append("\\t");
			}else if(ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			}else {
				sb.append(ch);
			}
		}
		
		return sb.append('"').toString();
	}
	
	public String toString() {
		return "{" + lb + "}";
	}
}
