/*
 * Runs the game's fixed-step loop on its own thread. Each pass calls simulate on every object in
 * GameEngine.GEOQueue in iteration order. It then gives input to the objects in reverse order
 * until one sets GameEngine.inputConsumed, and sleeps out the rest of a 32 ms slice. The loop
 * continues while isGETSRunning holds, and waits in 100 ms sleeps while isGETSPaused is set.
 */
package com.valnovia.marimo;

import android.util.Log;

import java.util.Iterator;

public class SimulationRunnable implements Runnable {
	static boolean DebugMode = GameEngine.DebugMode;
	static boolean isRunning = false;
	static boolean isPaused = false;

    @Override
    public void run() {
        if (DebugMode) Log.d(this.getClass().getName(), "run");

		GameEngine.isGETSRunning = true;

        while (GameEngine.isGETSRunning) {

            frameSimStartTime = System.currentTimeMillis();

            // Holding the queue's lock for the whole pass stops other code that synchronizes on it
            // from changing the queue mid-iteration.
            synchronized (GameEngine.GEOQueue) {
                iterator = GameEngine.GEOQueue.iterator();
                while (iterator.hasNext()) {
                    mGEO = iterator.next();
                    mGEO.simulate();
                }

	            synchronized (this) {
		            diterator = GameEngine.GEOQueue.descendingIterator();
		            while (diterator.hasNext()) {
			            // The last object in the queue gets input first; once one sets
			            // inputConsumed the rest are skipped, and the flag is cleared for the next
			            // pass.
			            if (GameEngine.inputConsumed) break;
			            mGEO = diterator.next();
			            mGEO.inputProc();
		            }
		            GameEngine.inputConsumed = false;
	            }

            }

            try {
	            simTime = System.currentTimeMillis() - frameSimStartTime;
	            // For example, a 10 ms pass sleeps 22 ms, while a pass of 32 ms or more does not
	            // sleep at all.
	            if (simTime < simSliceRate)
		            Thread.sleep(simSliceRate - simTime);
            } catch (InterruptedException e) {
				e.printStackTrace();
            }

            // poll until the engine is unpaused
            while (GameEngine.isGETSPaused)
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

        }

    }

    GameEngineObject mGEO;
    Iterator<GameEngineObject> iterator, diterator;

    int simSliceRate = 32;

    // debug the fps
    long frameTime = 0;
    long frameCount = 0;
    final static boolean logFPS = false;

    long frameSimStartTime;
	long simTime;
}
