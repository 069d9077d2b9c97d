/*
 * Creates a fixed list of textures, among them the ones the sick and no-internet notices load, and
 * then removes itself. The first draw call finds isConstructed false and runs resume, which sets
 * up GL blending and texturing and calls texturePreLoad. simulate does nothing until that flag is
 * set, and afterwards queues this object for removal through GameEngine. Nothing is drawn and
 * input is ignored.
 */
package com.valnovia.marimo;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class ScreenPreLoad extends GameEngineObject
{
	boolean beginNextScreenTransition = false;
	final GameEngineObject GEOcallback = this;
	
	@Override
	public void simulate() 
	{
		// Removal waits for isConstructed, so texturePreLoad has always finished during a draw
		// pass before the object is queued for removal.
		if (isConstructed)
			GameEngine.GEOQueueREMOVE(this);
	}
	
	@Override
	public void beginTransition()
	{
		beginNextScreenTransition = true;
	}
	
	@Override
	public void resume(GL10 gl)
	{
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D); 
		
		texturePreLoad(gl);
		
		isConstructed = true;
	}
	
	@Override
	public void draw(GL10 gl)
	{	
		if (!isConstructed)
		{
			resume(gl);
			return;
		}
	}

	@Override
	public void inputProc()
	{
	}
	
	public void nextScreen()
	{
		GameEngine.GEOQueueREMOVE(this);
	}
	
	private void texturePreLoad(GL10 gl)
	{
		// The start and end messages are logged only when DebugMode is set.
		if (DebugMode) Log.d(getClass().getName(), "preloading begins...");
		
		// Each Texture is built and its reference dropped; any lasting effect of the preload comes
		// from the Texture constructor itself.
		new Texture(gl,"loading_anim.png");
		new Texture(gl,"store_background.png");
		new Texture(gl,"store_background_1.png");
		new Texture(gl,"store_frame_coin.png");
		new Texture(gl,"back_btn.png");
		
		new Texture(gl,"store_specials.png");
		new Texture(gl,"store_bowls.png");
		new Texture(gl,"store_deco.png");
		new Texture(gl,"store_room.png");
		new Texture(gl,"store_lights.png");
		new Texture(gl,"store_frames.png");
		
		new Texture(gl,"bonus_tint.png");
		new Texture(gl,"dead_bg.png");
		new Texture(gl,"confused_icon.png");
		
		new Texture(gl,"star01.png", true);
		new Texture(gl,"star02.png", true);
		new Texture(gl,"cross01.png", true);
		new Texture(gl,"cross02.png", true);
		new Texture(gl,"sun01.png", true);
		new Texture(gl,"sun02.png", true);
		
		new Texture(gl,"marimo_stats_bg.png");
		
		// Which localized images load depends on prefLang: the first of en, ja or ko that it
		// contains wins, and a preference matching none of them gets only the shared textures
		// above.
		if(GameEngine.prefLang.contains("en"))
		{
			new Texture(gl,"shop_en.png", true);
			new Texture(gl,"settings_en.png", true);
			new Texture(gl,"select_language_en.png");
			new Texture(gl,"credits_en.png");
			new Texture(gl,"backup_en.png");
			new Texture(gl,"help_en.png");
			new Texture(gl,"contact_en.png");
			new Texture(gl,"share_en.png");
			new Texture(gl,"igo_size_badges.png");
			// The confirm image is the same one each notice screen's button uses for this
			// language.
			new Texture(gl,"ok_btn.png");
			
			// Help overlays load only while their viewed flag is false; a missing key reads as
			// false, so when no flags are stored all three are loaded.
			if(!GameEngine.mPrefStore.getBoolean("help_main_viewed",false)) new Texture(gl,"help_main_en.png");
			if(!GameEngine.mPrefStore.getBoolean("help_shop_viewed",false)) new Texture(gl,"help_shop_en.png");
			if(!GameEngine.mPrefStore.getBoolean("help_cat_viewed",false)) new Texture(gl,"help_item_en.png");
		}
		else if(GameEngine.prefLang.contains("ja"))
		{
			new Texture(gl,"shop_ja.png", true);
			new Texture(gl,"settings_ja.png", true);
			new Texture(gl,"select_language_ja.png");
			new Texture(gl,"credits_ja.png");
			new Texture(gl,"backup_ja.png");
			new Texture(gl,"help_ja.png");
			new Texture(gl,"contact_ja.png");
			new Texture(gl,"share_ja.png");
			new Texture(gl,"igo_size_badges.png");
			new Texture(gl,"yes_ja.png");

			if(!GameEngine.mPrefStore.getBoolean("help_main_viewed",false)) new Texture(gl,"help_main_ja.png");
			if(!GameEngine.mPrefStore.getBoolean("help_shop_viewed",false)) new Texture(gl,"help_shop_ja.png");
			if(!GameEngine.mPrefStore.getBoolean("help_cat_viewed",false)) new Texture(gl,"help_item_ja.png");
		}
		else if(GameEngine.prefLang.contains("ko"))
		{
			new Texture(gl,"shop_ko.png", true);
			new Texture(gl,"settings_ko.png", true);
			new Texture(gl,"select_language_ko.png");
			new Texture(gl,"credits_ko.png");
			new Texture(gl,"backup_ko.png");
			new Texture(gl,"help_ko.png");
			new Texture(gl,"contact_ko.png");
			new Texture(gl,"share_ko.png");
			new Texture(gl,"igo_size_badges.png");
			new Texture(gl,"yes_ko.png");

			if(!GameEngine.mPrefStore.getBoolean("help_main_viewed",false)) new Texture(gl,"help_main_ko.png");
			if(!GameEngine.mPrefStore.getBoolean("help_shop_viewed",false)) new Texture(gl,"help_shop_ko.png");
			if(!GameEngine.mPrefStore.getBoolean("help_cat_viewed",false)) new Texture(gl,"help_item_ko.png");
		}
		
		if (DebugMode) Log.d(getClass().getName(), "preloading end");
	}
}
