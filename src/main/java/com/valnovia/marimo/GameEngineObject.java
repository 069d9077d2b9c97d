/*
 * Base for every entry in GameEngine.GEOQueue: subclasses implement simulate() and inputProc() and
 * stay Serializable, since saveGameState() writes the whole queue to disk.
 */
package com.valnovia.marimo;

import java.io.Serializable;

public abstract class GameEngineObject extends Renderable implements Serializable{
	private static final long serialVersionUID = 1L;
 	boolean isConstructed = false;
 	ScreenShopLoadingScreen parentCaller = null;
 	String GEOType = null;
 	
 	static boolean DebugMode = GameEngine.DebugMode;
	
	boolean helpVisible;
	boolean helpViewed;
	Texture helpTex;
	TextureRegion helpTexR;
	SpriteBatcher helpBatcher;
 	
	public GameEngineObject () {}

 	public void beginTransition() {}
	public abstract void simulate() ;
	public abstract void inputProc() ;
}
