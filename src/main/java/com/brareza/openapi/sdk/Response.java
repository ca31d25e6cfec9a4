/*
 * Holds the outcome of one HTTP call: the status code, any exception, and the body text. All three
 * stay null until the package-private setters fill them, so only code in this package can set
 * them, while callers read them through the getters and toString.
 */
package com.brareza.openapi.sdk;

import com.brareza.openapi.sdk.cmn.LineBuffer;
import com.brareza.openapi.sdk.cmn.Utils;

public class Response {

	private Integer httpCode = null;
	private Exception error = null;
	private String bodyString = null;
	
	public Integer getHttpResponseCode(){
		return this.httpCode;
	}
	
	/**
	 * True only for a code of exactly 200; a null code, or another 2xx such as 204, gives false.
	 */
	public boolean isHttpOk(){
		if(this.httpCode != null && this.httpCode == 200) {
			return true;
		}else {
			return false;
		}
	}
	
	void setHttpResponseCode(Integer httpResponseCode){
		this.httpCode = httpResponseCode;
	}
	
	public Exception getError(){
		return this.error;
	}
	
	void setError(Exception error){
		this.error = error;
	}
	
	public String getBodyString(){
		return this.bodyString;
	}
	
	/**
	 * Input that Utils.isNotEmpty rejects leaves the previous value in place (null at first)
	 * instead of overwriting it.
	 */
	void setBodyString(String bodyString){
		if(Utils.isNotEmpty(bodyString)) {
			this.bodyString = bodyString;
		}
	}
	
	public String toString() {
		LineBuffer lb = new LineBuffer();
		lb.append("httpCode=%s", this.httpCode);
		lb.append("\n, error=%s", Utils.toString(this.error));
		lb.append("\n, bodyString=%s", this.bodyString);
		
		return lb.toString();
	}
}
