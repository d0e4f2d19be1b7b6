/*
 * Plain mutable holder for a callback name, a function name and an array of string parameters, and
 * every field stays null until its setter runs.
 */
package com.valrovan.h5frame.dto;

public class CallNativeRequest {

	private String callbackFunc;
	private String funcName;
	private String[] params;
	public String getCallbackFunc() {
		return callbackFunc;
	}
	public String getFuncName() {
		return funcName;
	}
	public String[] getParams() {
		return params;
	}
	public void setCallbackFunc(String callbackFunc) {
		this.callbackFunc = callbackFunc;
	}
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
	public void setParams(String[] params) {
		this.params = params;
	}
	
	
	
	
	
}
