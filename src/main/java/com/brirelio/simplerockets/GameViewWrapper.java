/*
 * Inflates the game view wrapper layout through ViewBase.Create and casts it to this type; it
 * needs no setup of its own.
 */
package com.brirelio.simplerockets;

import android.content.Context;
import android.util.AttributeSet;

public class GameViewWrapper extends ViewBase {
	
	public static GameViewWrapper Create() {
		return (GameViewWrapper)ViewBase.Create(R.layout.game_view_wrapper);
	}
	
	public GameViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void OnCreate() {		
	}
}
