/*
 * Hosts the game and in-app billing. onCreate starts IabHelper setup and either builds the static
 * GameEngine or rebinds the existing one to this activity. The lifecycle callbacks then forward
 * pause, resume and activity results to these objects. Static fields keep the engine across
 * activity recreation within the same process.
 */
package com.valnovia.marimo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;

public class MainActivity extends Activity
{	
	static IabHelper         mIAB;
	/**
	 * Set only from the asynchronous setup callback, so it stays false until setup succeeds.
	 */
	static boolean           mIABReady = false;
	static Context           mContext;
	final boolean            DebugMode = false;
	String                   base64EncodedPublicKey =  "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	static GameEngine        mGameEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    
		// Create the Helper Object for IAB
		mIAB = new IabHelper(this, base64EncodedPublicKey);
		mIAB.enableDebugLogging(DebugMode);
	    
		mIAB.startSetup(new 
		IabHelper.OnIabSetupFinishedListener() 
	    	{
			@Override
			public void onIabSetupFinished(IabResult result) 
			{
				if (result.isSuccess()) 
				{ mIABReady = true; }						
    		}
    	});
         	
		// A new activity instance reuses the existing engine, pointing it at this activity and
		// reconnecting its GL side.
		if (mGameEngine == null)
		{
			mGameEngine = new GameEngine(this, false);
		}
		else // NOT NULL
		{
			GameEngine.DebugMode = false;
			GameEngine.mActivity = this;
			mGameEngine.glreconnect();
		}
		
		// SET CONTEXT
		mContext = getApplicationContext();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// A finishing activity gets pause(true) and has its queue cleared; a pause for any other
		// reason passes false.
		if(isFinishing())
		{
			mGameEngine.pause(true);
			
			GameEngine.GEOQueueCLEAR();
		}
		else 
		{
			mGameEngine.pause(false);
		}
	}
	
	@Override
	protected void onResume()
   	{
		super.onResume();
        
		mGameEngine.resume();
   	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Destroy the IAB when not using
		if (mIAB != null && mIABReady) mIAB.dispose();
		mIAB = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The billing helper gets the result first; only results it does not handle reach the
		// superclass.
		if (!mIAB.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
