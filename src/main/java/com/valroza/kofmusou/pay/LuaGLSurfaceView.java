/*
 * Game view: a Cocos2dxGLSurfaceView built from the given context, with nothing added.
 */
package com.valroza.kofmusou.pay;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 游戏画面
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
