/*
 * Keeps the scene's objects in a list indexed by layer, with one shared blank object filling empty
 * slots, and drives them all. resumeAll reaches every entry, while drawAll and simulateAll visit
 * indexes 0 to 16 in a fixed order. The list is copy-on-write, so iteration works on a snapshot
 * even while another thread replaces entries.
 */
package com.valnovia.marimo;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class LayerModel implements Serializable
{

	private static final long serialVersionUID = 1L;
	int                       maxLayers;
	volatile CopyOnWriteArrayList<InGameObject> mLayers;
	/**
	 * This one blank fills every empty slot; blank checks compare by identity, so any other
	 * object, even another igoBlank, counts as filled.
	 */
	private final igoBlank    migoBlank = new igoBlank(this);
	static boolean	DebugMode = GameEngine.DebugMode;
	
	/**
	 * Fills maxLayers slots with the blank; drawAll and simulateAll read indexes up to 16, so with
	 * fewer than 17 slots they throw IndexOutOfBoundsException.
	 */
	public LayerModel (int maxLayers)
	{
		this.maxLayers = maxLayers;
		mLayers = new CopyOnWriteArrayList<InGameObject>();
		
		for (int i = 0; i < maxLayers; i++)
			mLayers.add(migoBlank);		
	}
	
	public void addIGO (int layerIndex, InGameObject extIGO)
	{
		// add inserts rather than replaces: later entries shift up one index and the list grows
		// past maxLayers, so their layer positions change. setIGO replaces in place instead.
		mLayers.add(layerIndex, extIGO);
	}
	
	public void addIGO (InGameObject extIGO)
	{
		// Uses the object's own layer field as the index.
		mLayers.add(extIGO.layer, extIGO);
	}
	
	public synchronized void setIGO (int layerIndex, InGameObject extIGO)
	{
		mLayers.set(layerIndex, extIGO);
	}
	
	public synchronized void setIGO (InGameObject extIGO)
	{
		mLayers.set(extIGO.layer, extIGO);
	}
	
	public void clearLayer (int layerIndex)
	{
		mLayers.set(layerIndex, migoBlank);
	}
	
	public void clearAllLayers ()
	{
		// Resets only the first maxLayers entries; entries that addIGO pushed beyond that stay in
		// the list.
		for (int i = 0; i < maxLayers; i++)
			mLayers.set(i, migoBlank);
	}
	
	public void firstRunDefault()
	{

		
	}
	
	public InGameObject getLayer(int layerIndex)
	{
		return mLayers.get(layerIndex);	
	}
	
	public boolean isLayerBlank(int layerIndex)
	{
		return mLayers.get(layerIndex) == migoBlank; 	
	}
	
	public boolean isEmpty()
	{
		boolean empty = true;
		// Iterates over a snapshot; an empty list also counts as empty.
		for (InGameObject igo: mLayers)
			if (igo != migoBlank) empty = false;
		return empty;
	}
	
	public void resumeAll(GL10 gl)
	{
		// Every slot is visited, so the shared blank's resume runs once per blank slot, and it
		// does nothing.
		for (InGameObject igo: mLayers)
			igo.resume(gl);	
	}
	
	public void drawAll(GL10 gl)
	{

		// Draw order differs from index order: the lamp (15) comes right after the doilies (4),
		// and the frame (16) comes after the bulbs (14), last of all.
		mLayers.get(0).draw(gl);	 //background
		mLayers.get(1).draw(gl);     //background deco
		mLayers.get(2).draw(gl);     //background deco
		mLayers.get(3).draw(gl);     //table
		mLayers.get(4).draw(gl);     //doilies
		mLayers.get(15).draw(gl);    //lamp
		mLayers.get(5).draw(gl);     //table deco
		mLayers.get(6).draw(gl);     //table deco
		mLayers.get(7).draw(gl);     //timer
		mLayers.get(8).draw(gl);     //deco
		mLayers.get(9).draw(gl);     //deco
		mLayers.get(10).draw(gl);    //deco
		mLayers.get(11).draw(gl);    //deco
		mLayers.get(12).draw(gl);    //marimo
		mLayers.get(13).draw(gl);    //container
		mLayers.get(14).draw(gl);    //bulbs
		mLayers.get(16).draw(gl);    //frame
	}	
	
	public void simulateAll()
	{
		// Visits the layers in the same order as drawAll.
		mLayers.get(0).simulate();	 //background
		mLayers.get(1).simulate();     //background deco
		mLayers.get(2).simulate();     //background deco
		mLayers.get(3).simulate();     //table
		mLayers.get(4).simulate();     //doilies
		mLayers.get(15).simulate();    //lamp
		mLayers.get(5).simulate();     //table deco
		mLayers.get(6).simulate();     //table deco
		mLayers.get(7).simulate();     //timer
		mLayers.get(8).simulate();     //deco
		mLayers.get(9).simulate();     //deco
		mLayers.get(10).simulate();    //deco
		mLayers.get(11).simulate();    //deco
		mLayers.get(12).simulate();    //marimo
		mLayers.get(13).simulate();    //container
		mLayers.get(14).simulate();    //bulbs
		mLayers.get(16).simulate();    //frame

	}
	
	/**
	 * Object for empty slots whose GL hooks do nothing; simulate is inherited.
	 */
	class igoBlank extends InGameObject
	{
		public igoBlank(LayerModel lmParent)
			{ super(lmParent); }
		@Override public void resume(GL10 gl) {}
		@Override public void draw(GL10 gl) {}
		@Override public void loadTexture(GL10 gl) {}
	}
	
}
