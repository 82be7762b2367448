/*
 * Drives GameView inside a freshly started MainActivity and checks which engine calls its renderer
 * callbacks and touch handling produce, as read from the log that Device.EngineLog collects. Each
 * test builds MotionEvents from (id, x, y) triples and compares the whole log after its first
 * entry with the expected calls in order. The touch tests pin down how one and two pointers map to
 * single-touch and multi-touch calls, and how a lone finger carries on after the other lifts.
 */
package com.brirelio.simplerockets;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest
{
	private GameView _view;
	
	@Before
	public void Start() {
		Device.Start(new Intent(Intent.ACTION_MAIN));
		_view = GameView.Instance();
	}
	
	/**
	 * Sends an event whose pointers are given as (id, x, y) triples.
	 */
	private void Touch(int action, int... pointers) {
		// Three ints make one pointer, so integer division drops any trailing one or two ints; for
		// example, six ints give a count of 2.
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		// Down time and event time are 0 and precision is 1. The action keeps whatever pointer
		// index the caller ORs into its upper bits, as the pointer-down calls do with index 1.
		_view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
	
	private void AssertEngineGot(String... calls) {
		// subList(1, ...) skips the first log entry, which MainActivityTest shows is the
		// Initialize call made on start. The comparison then covers only the calls this test
		// caused, in their exact order.
		assertEquals(Arrays.asList(calls), Device.EngineLog().subList(1, Device.EngineLog().size()));
	}
	
	@Test
	public void RendererCallbacksReachTheEngine() {
		// The GL arguments are null because the expected calls carry none of them; only the 800 by
		// 480 size reaches the engine.
		_view.onSurfaceCreated(null, null);
		_view.onSurfaceChanged(null, 800, 480);
		_view.onDrawFrame(null);
		AssertEngineGot("SurfaceCreated()", "SurfaceChanged(800, 480)", "DrawFrame()");
	}
	
	@Test
	public void OneFingerTouch() {
		Touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
		Touch(MotionEvent.ACTION_MOVE, 0, 15, 25);
		Touch(MotionEvent.ACTION_UP, 0, 15, 25);
		AssertEngineGot("QueueTouchDownEvent(10.0, 20.0)", "QueueTouchMoveEvent(15.0, 25.0)", "QueueTouchUpEvent(15.0, 25.0)");
	}
	
	@Test
	public void TwoFingerGestureThenTheRemainingFingerCarriesOn() {
		Touch(MotionEvent.ACTION_DOWN, 3, 10, 10);
		// Index 1 in the action is the second finger, id 7, and the engine gets one multi-touch
		// begin with the first finger's position before the second's.
		Touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 10, 10, 7, 50, 50);
		Touch(MotionEvent.ACTION_MOVE, 3, 20, 20, 7, 60, 60);
		// No index bits means index 0, so the first finger (id 3) lifts. The expected calls show
		// that id 7 then carries on as a single touch with a move and an up, and gets no new down.
		Touch(MotionEvent.ACTION_POINTER_UP, 3, 20, 20, 7, 60, 60);
		Touch(MotionEvent.ACTION_MOVE, 7, 70, 70);
		Touch(MotionEvent.ACTION_UP, 7, 70, 70);
		AssertEngineGot("QueueTouchDownEvent(10.0, 10.0)", "QueueMultiTouchBeginEvent(10.0, 10.0, 50.0, 50.0)",
			"QueueMultiTouchMoveEvent(20.0, 20.0, 60.0, 60.0)", "QueueMultiTouchEndEvent(20.0, 20.0, 60.0, 60.0)",
			"QueueTouchMoveEvent(70.0, 70.0)", "QueueTouchUpEvent(70.0, 70.0)");
	}
	
	@Test
	public void LiftedSecondFingerIsDroppedAndCancelSendsNothing() {
		Touch(MotionEvent.ACTION_DOWN, 3, 10, 10);
		Touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 10, 10, 7, 50, 50);
		// Here index 1 lifts, which is finger id 7, so finger 3 continues alone. The cancel after
		// it adds nothing, and the log ends with the move.
		Touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 10, 10, 7, 50, 50);
		Touch(MotionEvent.ACTION_MOVE, 3, 30, 30);
		Touch(MotionEvent.ACTION_CANCEL, 3, 30, 30);
		AssertEngineGot("QueueTouchDownEvent(10.0, 10.0)", "QueueMultiTouchBeginEvent(10.0, 10.0, 50.0, 50.0)",
			"QueueMultiTouchEndEvent(10.0, 10.0, 50.0, 50.0)", "QueueTouchMoveEvent(30.0, 30.0)");
	}
}
