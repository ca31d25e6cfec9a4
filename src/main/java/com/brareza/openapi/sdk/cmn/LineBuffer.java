/*
 * Wraps a StringBuilder in chainable appends, so callers can build text in one expression. The
 * format variants go through Utils.formatString, and appendln adds the platform line separator.
 * The appendItem methods add their delimiter only when the buffer already holds text, so the first
 * item gets no leading delimiter.
 */
package com.brareza.openapi.sdk.cmn;

public class LineBuffer{
	private StringBuilder sb = null;
	
	public LineBuffer() {
		this.sb = new StringBuilder();
	}
	
	public LineBuffer(Object o) {
		// String.valueOf turns a null argument into the text "null" at the start of the buffer.
		this.sb = new StringBuilder(String.valueOf(o));
	}
	
	public LineBuffer append(Object o) {
		sb.append(String.valueOf(o));
		return this;
	}
	
	public LineBuffer append(String format, Object...args) {
		sb.append(Utils.formatString(format, args));
		return this;
	}
	
	public LineBuffer appendln(Object o) {
		append(o)
		.appendln();
		
		return this;
	}
	
	public LineBuffer appendln(String format, Object...args) {
		append(format, args)
		.appendln();
		
		return this;
	}
	
	public LineBuffer appendln() {
		sb.append(System.lineSeparator());
		return this;
	}

	public LineBuffer insertFirst(Object o) {
		sb.insert(0, String.valueOf(o));
		return this;
	}
	
	/**
	 * Prepends the text, so successive insertFirst calls end up in the reverse order of calling.
	 */
	public LineBuffer insertFirst(String format, Object...args) {
		sb.insert(0, Utils.formatString(format, args));
		return this;
	}
	
	/**
	 * On an empty buffer, appendItem(";", "a") then appendItem(";", "b") gives "a;b". The check
	 * looks at the whole buffer, so text from any earlier append also triggers the delimiter.
	 */
	public LineBuffer appendItem(String delim, Object o){
		if(this.length() > 0) {
			append(delim);
		}
		
		append(o);
		
		return this;
	}
	
	public LineBuffer appendItem(Object o){
		return appendItem(",", o);
	}
	
	public LineBuffer appendItem(String delim, String format, Object...args){
		if(this.length() > 0) {
			append(delim);
		}
		
		append(format, args);
		
		return this;
	}
	
	public LineBuffer appendItem(String format, Object...args){
		return appendItem(",", format, args);
	}
	
	public int length() {
		return sb.length();
	}
	
	public boolean isNotEmpty() {
		if(length() > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isEmpty() {
		return !isNotEmpty();
	}
	
	public LineBuffer clear() {
		sb.setLength(0);
		return this;
	}
	
	public String toString() {
		return sb.toString();
	}
}
