/*
 * Lets a view report its id and react to being shown or hidden.
 */
package com.brirelio.simplerockets;

public interface IViewManagerView {
	public int GetViewId();
	public void OnShow();
	public void OnHide();
}
