/*
 * Plain mutable holder for a status code, a function name and an array of string parameters, with
 * a fixed callback name constant.
 */
package com.valrovan.h5frame.dto;

public class CallJsRequest {

	public final static String CALLBACK_NAME = "valrovanH5Sdk.callback";
	
	private int status;
	private String funcName;
	/**
	 * Stays null until set, and the getter hands out the stored array itself.
	 */
	private String[] params;
	
	public String getFuncName() {
		return funcName;
	}
	public String[] getParams() {
		return params;
	}
	
	public int getStatus() {
		return status;
	}
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
	public void setParams(String[] params) {
		this.params = params;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	
}
