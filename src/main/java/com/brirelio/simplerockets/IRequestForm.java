/*
 * A form that takes request data and a completion callback, then reports success, result or error.
 */
package com.brirelio.simplerockets;

public interface IRequestForm
{
	public void SetRequestData(String data);
	public void SetRequestCallback(Runnable callback);
	
	public boolean IsSuccess();	
	public String GetRequestResult();
	public String GetRequestError();	
}
