/*
 * Connects an OpenGL surface to the native engine. Surface create, resize and draw callbacks are
 * forwarded unchanged, and touch input becomes queued single-finger and two-finger events. Touch
 * handling tracks up to two pointer ids, a primary and a secondary, in fields kept between events.
 * Each event first repairs those ids if their pointers have gone, then acts on the event's action.
 * The static instance is set by the inflation constructor or by Create, so Instance returns
 * whichever view was built last.
 */
package com.brirelio.simplerockets;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer, KeyEvent.Callback, IViewManagerView
{
	/**
	 * findPointerIndex also returns -1 when a pointer is not found, so this value is compared
	 * against both pointer ids and pointer indices.
	 */
	private static final int INVALID_POINTER_ID = -1;
	private int _primaryPointerId = INVALID_POINTER_ID;
	private int _secondaryPointerId = INVALID_POINTER_ID;
	
	private int _viewId;
	
	private static GameView _instance;

	public View GetView() {
		return this;
	}
	
	public int GetViewId() {
		return _viewId;
	}
	
	public void OnHide() {
	}

	public void OnShow() {
	}
	
	public static GameView Instance() {
		return _instance;
	}
	
	/**
	 * Used only by Create, which records the new view as the instance.
	 */
	private GameView(Context context)
	{
		super(context);
		
		setRenderer(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		_viewId = ViewManager.GenerateUniqueViewId();
	}
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		

		setRenderer(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		_viewId = ViewManager.GenerateUniqueViewId();
		
		_instance = this;
	}
	
	public static GameView Create(Context context) {
		_instance = new GameView(context);
		return _instance;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key-down so none reaches the default handling.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// If the tracked primary is missing from this event, the first remaining pointer that is
		// not the secondary becomes primary. The secondary is promoted only when no such pointer
		// exists. Example: primary 0 lifts while pointers 1 and 2 are down and 2 is secondary, so
		// 1 becomes primary.
		if (_primaryPointerId != INVALID_POINTER_ID &&
			e.findPointerIndex(_primaryPointerId) == INVALID_POINTER_ID) { // Old primary pointer was dropped
			// Assume secondary pointer has been promoted
			_primaryPointerId = INVALID_POINTER_ID;
			for (int i = 0; i < e.getPointerCount(); i++) {
				if (e.getPointerId(i) != _secondaryPointerId) {
					_primaryPointerId = e.getPointerId(i);
					break;
				}
			}
			if (_primaryPointerId == INVALID_POINTER_ID && _secondaryPointerId != INVALID_POINTER_ID) {
				_primaryPointerId = _secondaryPointerId;
				_secondaryPointerId = INVALID_POINTER_ID;
			}
		}
		
		// Picks the first remaining pointer that is not the primary, or leaves the secondary
		// invalid if there is none.
		if (_secondaryPointerId != INVALID_POINTER_ID &&
			e.findPointerIndex(_secondaryPointerId) == INVALID_POINTER_ID) { // Old secondary pointer was dropped
			_secondaryPointerId = INVALID_POINTER_ID;			
			// Be exclusive, an old secondary can't promote itself to primary.
			for (int i = 0; i < e.getPointerCount(); i++) {
				if (e.getPointerId(i) != _primaryPointerId) {
					_secondaryPointerId = e.getPointerId(i);
					break;					
				}
			}
		}
		
		int action = e.getAction();
		// Masking removes the pointer index bits packed into the action, so pointer-down and
		// pointer-up events from any finger reach their cases.
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			_primaryPointerId = e.getPointerId(0);
			JNI.QueueTouchDownEvent(e.getX(), e.getY());
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the arrival of a second finger starts a gesture; a third finger is ignored
			// here. The secondary is whichever of the two ids is not the primary.
			if (e.getPointerCount() == 2) {
				if (e.getPointerId(1) == _primaryPointerId) {
					_secondaryPointerId = e.getPointerId(0);
				} else {
					_secondaryPointerId = e.getPointerId(1);
				}
				int primaryIndex = e.findPointerIndex(_primaryPointerId);
				int secondaryIndex = e.findPointerIndex(_secondaryPointerId);
				JNI.QueueMultiTouchBeginEvent(e.getX(primaryIndex), e.getY(primaryIndex),
										           e.getX(secondaryIndex), e.getY(secondaryIndex));			
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// With both ids tracked, a two-point move is sent; otherwise a single-point move at
			// the primary's position.
			if (_primaryPointerId != INVALID_POINTER_ID && _secondaryPointerId != INVALID_POINTER_ID) {
				int primaryIndex = e.findPointerIndex(_primaryPointerId);
				int secondaryIndex = e.findPointerIndex(_secondaryPointerId);
				JNI.QueueMultiTouchMoveEvent(e.getX(primaryIndex), e.getY(primaryIndex),
										          e.getX(secondaryIndex), e.getY(secondaryIndex));
			} else {				
				int primaryIndex = e.findPointerIndex(_primaryPointerId);
				JNI.QueueTouchMoveEvent(e.getX(primaryIndex), e.getY(primaryIndex));				
			}			
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// The gesture end is sent while both fingers are still in the event. The lifted id is
			// cleared by the repair step of the next event.
			if (e.getPointerCount() == 2) {
				int primaryIndex = e.findPointerIndex(_primaryPointerId);
				int secondaryIndex = e.findPointerIndex(_secondaryPointerId);
				JNI.QueueMultiTouchEndEvent(e.getX(primaryIndex), e.getY(primaryIndex),
										         e.getX(secondaryIndex), e.getY(secondaryIndex));	
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			// Cancel resets tracking but sends nothing to the native side.
			_primaryPointerId = INVALID_POINTER_ID;
			_secondaryPointerId = INVALID_POINTER_ID;
			break;

		case MotionEvent.ACTION_UP:
			JNI.QueueTouchUpEvent(e.getX(), e.getY());
			_primaryPointerId = INVALID_POINTER_ID;
			_secondaryPointerId = INVALID_POINTER_ID;
			break;
		}
		return true;
	}

	/**
	 * GLSurfaceView calls this on its rendering thread, not the UI thread.
	 */
	public void onDrawFrame(GL10 gl)
	{
		JNI.DrawFrame();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		JNI.SurfaceChanged(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		JNI.SurfaceCreated();	
	}
}
