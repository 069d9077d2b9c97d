/*
 * Builds a container game object from the XML file named by its sku, then runs three timed
 * particle effects (water-change stars, cure crosses, feeding suns) plus a tinted water-quality
 * overlay drawn over its polygon boundary. Each effect is started by a *Now method, grown in
 * batches by simulate(), drawn clipped to the polygon through the stencil buffer by draw(), and
 * ended when every particle has called back its kill method. resume() must run on each new GL
 * context before drawing, because it rebuilds the direct vertex and color buffers and the textures
 * that draw() uses. Water quality and its two timestamps persist through the shared preference
 * editor and store on GameEngine.
 */
package com.valnovia.marimo;

import android.util.Log;

import com.badlogic.gdx.math.Polygon;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Routines and functions for the Container IGO.
 */

public class GOcontainer extends InGameObject implements ROWaterStarsCallback, ROCureCrossesCallback, ROFeedSunsCallback {
    private static final long serialVersionUID = 1L;
    /**
     * Number of extra 25-particle batches added to the current star effect; each effect stops
     * adding batches at 20 and its kill method resets the counter to 0 once the effect ends.
     */
    int addedStars = 0;
    int addedCrosses = 0;
    int addedSuns = 0;
    /**
     * Wall-clock time in ms at which the last batch of each effect was added; a new batch is added
     * only after more than 50 ms have passed.
     */
    long starGroupTimer = 0;
    long crossGroupTimer = 0;
    long sunsGroupTimer = 0;
    /**
     * Concurrent queues let the simulate and draw loops iterate while particles remove themselves
     * through the kill callbacks, since these iterators are weakly consistent and never throw
     * ConcurrentModificationException.
     */
    ConcurrentLinkedQueue<ROWaterStars> starList = new ConcurrentLinkedQueue<ROWaterStars>();
    ConcurrentLinkedQueue<ROCureCrosses> crossList = new ConcurrentLinkedQueue<ROCureCrosses>();
    ConcurrentLinkedQueue<ROFeedSuns> sunList = new ConcurrentLinkedQueue<ROFeedSuns>();
    /**
     * True while the matching effect runs; the *Now methods do nothing while it is set, and the
     * kill methods clear it when the queue empties.
     */
    boolean changingWater = false;
    boolean curingMarimo = false;
    boolean feedingMarimo = false;
    /**
     * True once the matching textures are loaded and assigned to the particles; while false, the
     * draw method for that effect calls its resume method instead of drawing.
     */
    boolean isStarConstructed = false;
    boolean isCrossConstructed = false;
    boolean isSunConstructed = false;
    boolean waterQualityOverlayisConstructed = false;
    /**
     * Set whenever water quality changes, so that the next draw() rebuilds the overlay color
     * buffer with the new alpha.
     */
    boolean waterQualityChanged = false;
    /**
     * Epoch ms of the last water change; the constructor overwrites it with the saved value when
     * one exists.
     */
    long waterLastChanged = System.currentTimeMillis();
    long waterLastDegraded = 0;
    /**
     * Kept within 0 to 100 by the inc/dec helpers; the overlay alpha is derived from it in draw().
     */
    int waterQuality = 100;
    /**
     * Quality points lost per whole day without a water change, applied in
     * waterDegradationSimulation().
     */
    final int missWaterChangePerDayPenalty = 5;
    final int containerSizeS = 80;
    final int containerSizeM = 120;
    final int containerSizeL = 200;
    //textures
    Texture starTex1, crossTex1, sunTex1;
    /**
     * The *1 and *2 textures and regions serve particles of type 0 and type 1 respectively; they
     * are assigned in the resume methods and to each new batch.
     */
    TextureRegion starTexR1, crossTexR1, sunTexR1;
    Texture starTex2, crossTex2, sunTex2;
    TextureRegion starTexR2, crossTexR2, sunTexR2;
    //vertex and color buffers
    transient FloatBuffer stencilVBuffer;
    /**
     * Direct buffers are transient, so they are never serialized; the resume methods rebuild them
     * for each GL context.
     */
    transient FloatBuffer waterQualityVBuffer;
    transient FloatBuffer waterQualityCBuffer;

    /**
     * The XML parse fills x, y, width, height and the raw polygon before the saved water values
     * are loaded and the polygon is moved into world space, so the handler must be set before
     * parseXMLFile.
     */
    public GOcontainer(LayerModel lmParent, String sku) {
        super(lmParent);
// Parse the XML file of this IGO.
        GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
        GameEngine.mXMLProvider.parseXMLFile(sku + ".xml"); //sets xml information to game object variables

// load saved values, with those staged this session (the bowl this one replaces)
        GameEngine.mPrefEditor.commit();
        // The preceding commit makes values staged by savePrefs() but not yet written visible to
        // mPrefStore, so this read sees them; without a saved value the field keeps its initial
        // current time.
        if (GameEngine.mPrefStore.contains("waterLastChanged")) {
            waterLastChanged = GameEngine.mPrefStore.getLong("waterLastChanged", System.currentTimeMillis());
        }

        // With no saved degradation time, degradation is counted from the last water change.
        waterLastDegraded = GameEngine.mPrefStore.getLong("waterLastDegraded", waterLastChanged);

        if (GameEngine.mPrefStore.contains("waterQuality")) {
            waterQuality = GameEngine.mPrefStore.getInt("waterQuality", 100);
        }

// adjust the polygon boundry relative to center and create Geometric object
        flipOddCoords(this.fPolygonBoundry, this.height);
        this.polygonBoundry = new Polygon(this.fPolygonBoundry);
        // Shifts the polygon so its local origin sits at the object's bottom-left corner; for x =
        // 240 and width = 200 the x offset is 140.
        this.polygonBoundry.setPosition(x - (width / 2f), y - (height / 2f));  //set the polygon boundary
        // Replaces the local coordinates with world coordinates, which the buffers built in the
        // resume methods use directly as vertex positions.
        this.fPolygonBoundry = this.polygonBoundry.getTransformedVertices(); // rendering polygon boundary
    }

    //manage persistent variables
    @Override
    public void savePrefs() {
        // Values are only staged in the shared editor here; they reach the store when a commit
        // runs, such as the one in the constructor.
        GameEngine.mPrefEditor.putLong("waterLastChanged", waterLastChanged);
        GameEngine.mPrefEditor.putLong("waterLastDegraded", waterLastDegraded);
        GameEngine.mPrefEditor.putInt("waterQuality", waterQuality);
    }

    /**
     * Marks the water as freshly changed and at full quality, then stages the three values for
     * saving.
     */
    public void resetAllWaterStats() {
        waterLastChanged = System.currentTimeMillis();
        waterLastDegraded = System.currentTimeMillis();
        waterQuality = 100;
        savePrefs();
    }

    /**
     * Starts the star effect with one batch of 25 stars at random positions inside the object's
     * width by height box; the stars get their textures later, when drawChangingWater finds
     * isStarConstructed false and calls starResume.
     */
    public void changeWaterNow() {
        if (changingWater == false) {

//create stars
            for (int i = 0; i < 25; i++) {
                ROWaterStars tmpStar = new ROWaterStars();
                tmpStar.parentCaller = this;
                // Math.random() is in [0, 1), so x falls in [x - width/2, x + width/2); for x =
                // 240 and width = 200 that is [140, 340).
                tmpStar.x = (float) Math.random() * this.width + x - (width / 2f);
                tmpStar.y = (float) Math.random() * this.height + y - (height / 2f);
                // Each star picks type 0 or 1 with equal chance, which later selects texture set 1
                // or 2.
                tmpStar.starType = (Math.random() < 0.5) ? 0 : 1;
                starList.add(tmpStar);
            }
//adjustments to variables and changingWater to true
            incSafeWaterQuality(5);
            // Starting the batch timer now makes the first extra batch wait more than 50 ms.
            starGroupTimer = System.currentTimeMillis();
            changingWater = true;
            // Both timestamps are reset, so waterDegradationSimulation() counts a full day afresh
            // from this moment.
            waterLastChanged = waterLastDegraded = System.currentTimeMillis();
        }
    }

    /**
     * Same batch setup as changeWaterNow(), but with crosses; starting it does not touch water
     * quality, although each later cross batch adds 5.
     */
    public void cureMarimoNow() {
        if (curingMarimo == false) {

            if (crossList == null) {
                crossList = new ConcurrentLinkedQueue<ROCureCrosses>();
            }

//create crosses
            for (int i = 0; i < 25; i++) {
                ROCureCrosses tmpCross = new ROCureCrosses();
                tmpCross.parentCaller = this;
                tmpCross.x = (float) Math.random() * this.width + x - (width / 2f);
                tmpCross.y = (float) Math.random() * this.height + y - (height / 2f);
                tmpCross.crossType = (Math.random() < 0.5) ? 0 : 1;
                crossList.add(tmpCross);
            }

//adjustments to variables and curingMarimo to true
            crossGroupTimer = System.currentTimeMillis();
            curingMarimo = true;
        }
    }

    /**
     * Same batch setup as cureMarimoNow(), but with suns; the sun effect never changes water
     * quality.
     */
    public void feedMarimoNow() {
        if (feedingMarimo == false) {

            if (sunList == null) {
                sunList = new ConcurrentLinkedQueue<ROFeedSuns>();
            }

//create suns
            for (int i = 0; i < 25; i++) {
                ROFeedSuns tmpSuns = new ROFeedSuns();
                tmpSuns.parentCaller = this;
                tmpSuns.x = (float) Math.random() * this.width + x - (width / 2f);
                tmpSuns.y = (float) Math.random() * this.height + y - (height / 2f);
                tmpSuns.sunType = (Math.random() < 0.5) ? 0 : 1;
                sunList.add(tmpSuns);
            }

//adjustments to variables and feedingMarimo to true
            sunsGroupTimer = System.currentTimeMillis();
            feedingMarimo = true;
        }
    }

    /**
     * Adds and clamps at 100; for example, quality 97 plus 5 gives 100, not 102.
     */
    private void incSafeWaterQuality(int amount) {
        waterQuality += amount;
        if (waterQuality > 100) {
            waterQuality = 100;
        }
        waterQualityChanged = true;
    }

    /**
     * Subtracts and clamps at 0; for example, quality 3 minus 10 gives 0.
     */
    public void decSafeWaterQuality(int amount) {
        waterQuality -= amount;
        if (waterQuality < 0) {
            waterQuality = 0;
        }
        waterQualityChanged = true;
    }

    /**
     * Called by a star to remove itself; when the last star goes, the effect is ended and reset so
     * changeWaterNow() can start it again, and the resulting quality is staged for saving.
     */
    @Override
    public void killStar(ROWaterStars thisStar) {//function for ROWaterStar class to indirectly destroy itself
        starList.remove(thisStar);
        if (starList.isEmpty()) {
            changingWater = false;
            isStarConstructed = false;
            addedStars = 0;
            GameEngine.mPrefEditor.putInt("waterQuality", waterQuality);
            savePrefs();
        }
    }

    /**
     * Same end-of-effect reset as killStar(), for the cross queue and its counters.
     */
    @Override
    public void killCross(ROCureCrosses thisCross) {//function for ROCureCross class to indirectly destroy itself
        crossList.remove(thisCross);
        if (crossList.isEmpty()) {
            curingMarimo = false;
            isCrossConstructed = false;
            addedCrosses = 0;
            savePrefs();
        }
    }

    /**
     * Same end-of-effect reset as killStar(), for the sun queue and its counters.
     */
    @Override
    public void killSun(ROFeedSuns thisSun) {
        sunList.remove(thisSun);
        if (sunList.isEmpty()) {
            feedingMarimo = false;
            isSunConstructed = false;
            addedSuns = 0;
            savePrefs();
        }
    }

//Simulation controls
    @Override
    public void simulate() {
        // Advances each running effect once per call; the effects keep separate timers and
        // counters, so all three can run at the same time.
        changeingWaterSimulation();
        curingMarimoSimulation();
        feedingMarimoSimulation();
    }

    /**
     * Applies the daily penalty once more than one full day has passed both since the last water
     * change and since the last degradation step.
     */
    public void waterDegradationSimulation() {
        if ((System.currentTimeMillis() - waterLastChanged) > 86400000) {
            if ((System.currentTimeMillis() - waterLastDegraded) > 86400000) {
                // Whole days only, by integer division: 2.5 days (216,000,000 ms) gives 2 × 5 = 10
                // points, and the timestamp then moves to now, so the half day is not carried
                // over.
                this.decSafeWaterQuality((int) (((System.currentTimeMillis() - this.waterLastDegraded) / 86400000) * missWaterChangePerDayPenalty));
                this.waterLastDegraded = System.currentTimeMillis();
            }
        }
    }

    /**
     * Each call fades every star one step and, at most once per 50 ms, adds another batch of 25
     * textured stars and 5 quality points, up to 20 batches: 525 stars in all, and +105 quality,
     * which the clamp holds at 100.
     */
    private void changeingWaterSimulation() {
        if (changingWater) {
            for (ROWaterStars tmpStar : starList) {
                tmpStar.stepAlpha();
            }
            // addedStars < 20 caps the batches; after that only the fading continues, until the
            // stars remove themselves through killStar().
            if (System.currentTimeMillis() - starGroupTimer > 50 && addedStars < 20) { //adds a set of new stars
                this.incSafeWaterQuality(5);    //increments water quality by 5%
                addedStars++;
                for (int i = 0; i < 25; i++) {
                    ROWaterStars tmpStar = new ROWaterStars();
                    tmpStar.parentCaller = this;
                    tmpStar.x = (float) Math.random() * this.width + x - (width / 2f);
                    tmpStar.y = (float) Math.random() * this.height + y - (height / 2f);
                    tmpStar.starType = (Math.random() < 0.5) ? 0 : 1;
                    if (tmpStar.starType == 0) {
                        tmpStar.starTex = starTex1;
                        tmpStar.starTexR = starTexR1;
                    } else {
                        tmpStar.starTex = starTex2;
                        tmpStar.starTexR = starTexR2;
                    }
                    starList.add(tmpStar);
                }
                starGroupTimer = System.currentTimeMillis();
            }
        }
    }

    /**
     * Same as the star simulation, but it also steps each cross's own animation; each cross batch
     * also adds 5 quality points.
     */
    private void curingMarimoSimulation() {
        if (curingMarimo) {
            for (ROCureCrosses tmpCross : crossList) {
                tmpCross.stepAlpha();
                tmpCross.stepIndivCrossAnimation();
            }
            if (System.currentTimeMillis() - crossGroupTimer > 50 && addedCrosses < 20) { //adds a set of new crosses
                incSafeWaterQuality(5);    //increments water quality by 5%
                addedCrosses++;
                for (int i = 0; i < 25; i++) {
                    ROCureCrosses tmpCross = new ROCureCrosses();
                    tmpCross.parentCaller = this;
                    tmpCross.x = (float) Math.random() * this.width + x - (width / 2f);
                    tmpCross.y = (float) Math.random() * this.height + y - (height / 2f);
                    tmpCross.crossType = (Math.random() < 0.5) ? 0 : 1;
                    if (tmpCross.crossType == 0) {
                        tmpCross.crossTex = crossTex1;
                        tmpCross.crossTexR = crossTexR1;
                    } else {
                        tmpCross.crossTex = crossTex2;
                        tmpCross.crossTexR = crossTexR2;
                    }
                    crossList.add(tmpCross);
                }
                crossGroupTimer = System.currentTimeMillis();
            }
        }
    }

    /**
     * Same batching as the cross simulation, but sun batches leave water quality unchanged.
     */
    private void feedingMarimoSimulation() {
        if (feedingMarimo) {
            for (ROFeedSuns tmpSun : sunList) {
                tmpSun.stepAlpha();
                tmpSun.stepIndivSunsAnimation();
            }
            if (System.currentTimeMillis() - sunsGroupTimer > 50 && addedSuns < 20) { //adds a set of new suns
                addedSuns++;
                for (int i = 0; i < 25; i++) {
                    ROFeedSuns tmpSun = new ROFeedSuns();
                    tmpSun.parentCaller = this;
                    tmpSun.x = (float) Math.random() * this.width + x - (width / 2f);
                    tmpSun.y = (float) Math.random() * this.height + y - (height / 2f);
                    tmpSun.sunType = (Math.random() < 0.5) ? 0 : 1;
                    if (tmpSun.sunType == 0) {
                        tmpSun.sunTex = sunTex1;
                        tmpSun.sunTexR = sunTexR1;
                    } else {
                        tmpSun.sunTex = sunTex2;
                        tmpSun.sunTexR = sunTexR2;
                    }
                    sunList.add(tmpSun);
                }
                sunsGroupTimer = System.currentTimeMillis();
            }
        }
    }

//Resume section
    @Override
    public void resume(GL10 gl) {
        // The overlay buffers are rebuilt on every resume, but the effect textures only for
        // effects that are running; the others load lazily from their draw methods.
        super.resume(gl);
        waterQualityPolygonResume(gl);
        if (changingWater) {
            starResume(gl);
        }
        if (curingMarimo) {
            crossResume(gl);
        }
        if (feedingMarimo) {
            sunResume(gl);
        }
    }

    /**
     * Rebuilds the stencil polygon buffer, loads both star textures and reassigns them to every
     * queued star by type, then marks the effect drawable.
     */
    private void starResume(GL10 gl) {
        // Each running effect rebuilds the same shared stencil buffer, so resuming two effects
        // builds it twice with identical data.
        polygonResume(gl);
        starTex1 = new Texture(gl, "star01.png", true);
        starTexR1 = new TextureRegion(starTex1, 0f, 0f, 20f, 20f);
        starTex2 = new Texture(gl, "star02.png", true);
        starTexR2 = new TextureRegion(starTex2, 0f, 0f, 20f, 20f);
        // Each star's resume is called after its texture fields are set.
        for (ROWaterStars tmpStar : starList) {
            if (tmpStar.starType == 0) {
                tmpStar.starTex = starTex1;
                tmpStar.starTexR = starTexR1;
            } else {
                tmpStar.starTex = starTex2;
                tmpStar.starTexR = starTexR2;
            }
            tmpStar.resume(gl);
        }
        isStarConstructed = true;
    }

    /**
     * Cross counterpart of starResume(), with the cross textures.
     */
    private void crossResume(GL10 gl) {
        polygonResume(gl);
        crossTex1 = new Texture(gl, "cross01.png", true);
        crossTexR1 = new TextureRegion(crossTex1, 0f, 0f, 20f, 20f);
        crossTex2 = new Texture(gl, "cross02.png", true);
        crossTexR2 = new TextureRegion(crossTex2, 0f, 0f, 20f, 20f);
        for (ROCureCrosses tmpCross : crossList) {
            if (tmpCross.crossType == 0) {
                tmpCross.crossTex = crossTex1;
                tmpCross.crossTexR = crossTexR1;
            } else {
                tmpCross.crossTex = crossTex2;
                tmpCross.crossTexR = crossTexR2;
            }
            tmpCross.resume(gl);
        }
        isCrossConstructed = true;
    }

    /**
     * Sun counterpart of starResume(), with the sun textures.
     */
    private void sunResume(GL10 gl) {
        polygonResume(gl);
        sunTex1 = new Texture(gl, "sun01.png", true);
        sunTexR1 = new TextureRegion(sunTex1, 0f, 0f, 20f, 20f);
        sunTex2 = new Texture(gl, "sun02.png", true);
        sunTexR2 = new TextureRegion(sunTex2, 0f, 0f, 20f, 20f);
        for (ROFeedSuns tmpSun : sunList) {
            if (tmpSun.sunType == 0) {
                tmpSun.sunTex = sunTex1;
                tmpSun.sunTexR = sunTexR1;
            } else {
                tmpSun.sunTex = sunTex2;
                tmpSun.sunTexR = sunTexR2;
            }
            tmpSun.resume(gl);
        }
        isSunConstructed = true;
    }

    /**
     * Packs each vertex as 2 position floats followed by 4 color floats, 6 floats or 24 bytes,
     * which is the stride the stencil drawing uses.
     */
    public void polygonResume(GL10 gl) {
        // Length × 4 bytes × 3 equals 6 floats per vertex, because the array already holds 2
        // floats per vertex; 8 floats (4 vertices) give 96 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(this.fPolygonBoundry.length * 4 * 3);
        // GL reads the buffer in the device's native byte order, so the order must be set before
        // the float view is taken.
        bb.order(ByteOrder.nativeOrder());
        stencilVBuffer = bb.asFloatBuffer();  //Create the buffer

        int i, j;
        float rcolor = 1f;
        
// one entry per polygon vertex
        for (i = 0, j = 0; i <= (this.fPolygonBoundry.length / 2) - 1; i++, j = j + 2) {
// v - vertices
            stencilVBuffer.put(this.fPolygonBoundry[j]);
            stencilVBuffer.put(this.fPolygonBoundry[j + 1]);
// c - color
            stencilVBuffer.put(rcolor);
            stencilVBuffer.put(rcolor);
            stencilVBuffer.put(rcolor);
            stencilVBuffer.put(1);    //alpha
        }
        // Rewinding after the puts lets GL read from the first vertex.
        stencilVBuffer.position(0);    //Set the buffers position to the first element
    }

    /**
     * Builds separate, unstrided vertex and color buffers for the overlay and marks it
     * constructed, so draw() starts rendering it.
     */
    public void waterQualityPolygonResume(GL10 gl) {
// vertices: 2 floats per vertex
        ByteBuffer bb = ByteBuffer.allocateDirect(this.fPolygonBoundry.length * 4);
// colors: 4 floats per vertex
        ByteBuffer bc = ByteBuffer.allocateDirect(this.fPolygonBoundry.length * 4 * 2);

        // Native order is required here as well, for the same reason as in polygonResume().
        bb.order(ByteOrder.nativeOrder());
        bc.order(ByteOrder.nativeOrder());
        waterQualityVBuffer = bb.asFloatBuffer();  //Create the buffers
        waterQualityCBuffer = bc.asFloatBuffer();  //Create the buffers

        // Transparency rises as quality falls: quality 100 gives alpha 0 (invisible), quality 40
        // gives 0.6.
        float alpha = 1 - ((float) waterQuality / 100f);
        int i, j;
// one entry per polygon vertex
        for (i = 0, j = 0; i <= (this.fPolygonBoundry.length / 2) - 1; i++, j = j + 2) {
// v - vertices
            this.waterQualityVBuffer.put(this.fPolygonBoundry[j]);
            this.waterQualityVBuffer.put(this.fPolygonBoundry[j + 1]);
// c - color
            this.waterQualityCBuffer.put(0.545f);  //red
            this.waterQualityCBuffer.put(0.271f);  //green
            this.waterQualityCBuffer.put(0.075f);  //blue
            this.waterQualityCBuffer.put(alpha);    //alpha
        }
        // Both buffers are rewound after filling so GL reads them from the start.
        this.waterQualityVBuffer.position(0);    //Set the buffer's position to the first element
        this.waterQualityCBuffer.position(0);    //Set the buffer's position to the first element
        waterQualityOverlayisConstructed = true;
    }

    /**
     * Only the color buffer is rebuilt, because only alpha depends on water quality; the vertex
     * buffer is kept.
     */
    public void updateWaterQualityPolygonColor(GL10 gl) {
// colors: 4 floats per vertex
        ByteBuffer bc = ByteBuffer.allocateDirect(this.fPolygonBoundry.length * 4 * 2);

        bc.order(ByteOrder.nativeOrder());
        // The new buffer is left positioned at its end after the puts, which is why draw() sets
        // its position to 0 before use.
        waterQualityCBuffer = bc.asFloatBuffer();  //Create the buffers

        float alpha = 1 - ((float) waterQuality / 100f);
// one entry per polygon vertex
        for (int i = 0; i <= (this.fPolygonBoundry.length / 2) - 1; i++) {
// c - color
            this.waterQualityCBuffer.put(0.545f);  //red
            this.waterQualityCBuffer.put(0.271f);  //green
            this.waterQualityCBuffer.put(0.075f);  //blue
            this.waterQualityCBuffer.put(alpha);    //alpha
        }
        // Clearing the flag means the next draw() rebuilds the colors only after another quality
        // change.
        waterQualityChanged = false;
    }

//Rendering & texture controls
    @Override
    public void draw(GL10 gl) {
        // Effects are drawn first, then the overlay, then the base object through super.draw(gl).
        drawChangingWater(gl);
        drawCuringMarmio(gl);
        drawFeedingMarmio(gl);
        // The overlay is skipped until waterQualityPolygonResume() has built its buffers.
        if (waterQualityOverlayisConstructed) {
            if (waterQualityChanged) {
                updateWaterQualityPolygonColor(gl);
            }
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

            // Rewinding before each pointer call is needed because a rebuilt color buffer is left
            // at its end.
            waterQualityVBuffer.position(0);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, waterQualityVBuffer); //2 components per vertex, no z
            waterQualityCBuffer.position(0);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, waterQualityCBuffer);
            // The vertex count is half the float count, since each vertex has 2 floats; the fan
            // starts from the first vertex.
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, this.fPolygonBoundry.length / 2);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }
        // Texturing was enabled again above, before the base object draws.
        super.draw(gl);
    }

    /**
     * Clips the stars to the polygon: the polygon is written into the stencil buffer only, then
     * stars draw where the stencil equals 1.
     */
    private void drawChangingWater(GL10 gl) {
        if (changingWater) { //controlled by other functions
            if (isStarConstructed) {
                gl.glEnable(GL10.GL_STENCIL_TEST);
                // Stencil values are written only on the fail op (REPLACE with the reference
                // value), so the polygon is drawn with a function that always fails: it leaves 1
                // in the buffer and nothing on screen.
                gl.glStencilFunc(GL10.GL_NEVER, 1, 0xff);
                gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_KEEP, GL10.GL_KEEP);
                gl.glStencilMask(0xff);    //enables writing
                // The stencil write mask is 0xff at this point, so the clear resets every bit of
                // the stencil buffer before the polygon is drawn.
                gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);

// Draw polygon shape into stencil buffer
                gl.glDisable(GL10.GL_BLEND);
                gl.glDisable(GL10.GL_TEXTURE_2D);

                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                // With a 24-byte stride, vertex data starts at float 0 and color data at float 2
                // of each 6-float entry, so the position is moved between the two pointer calls.
                stencilVBuffer.position(0);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 24, stencilVBuffer);
                stencilVBuffer.position(2);
                gl.glColorPointer(4, GL10.GL_FLOAT, 24, stencilVBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, this.fPolygonBoundry.length / 2);
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

                // Freezing the stencil keeps the star draws from altering the mask they are tested
                // against.
                gl.glStencilMask(0x00);    // disables writing to stencil buffer

                // Only pixels inside the polygon, where the stencil holds 1, pass for the star
                // draws.
                gl.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

                gl.glEnable(GL10.GL_BLEND);
                gl.glEnable(GL10.GL_TEXTURE_2D);

                for (ROWaterStars tmpStar : starList) {
                    tmpStar.draw(gl);
                }
                gl.glDisable(GL10.GL_STENCIL_TEST);
            } else {
                // On the first frame after the effect starts, or after a new context, textures and
                // buffers are built instead of drawing; the stars draw on the next frame.
                starResume(gl);
            }
        }
    }

    /**
     * Same stencil clipping as drawChangingWater(), applied to the crosses.
     */
    private void drawCuringMarmio(GL10 gl) {
        if (curingMarimo) {
            if (isCrossConstructed) {
                gl.glEnable(GL10.GL_STENCIL_TEST);
                gl.glStencilFunc(GL10.GL_NEVER, 1, 0xff);
                gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_KEEP, GL10.GL_KEEP);
                gl.glStencilMask(0xff);    //enables writing
                gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);

// Draw polygon shape into stencil buffer
                gl.glDisable(GL10.GL_BLEND);
                gl.glDisable(GL10.GL_TEXTURE_2D);

                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                stencilVBuffer.position(0);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 24, stencilVBuffer);
                stencilVBuffer.position(2);
                gl.glColorPointer(4, GL10.GL_FLOAT, 24, stencilVBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, this.fPolygonBoundry.length / 2);
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

                gl.glStencilMask(0x00);    // disables writing to stencil buffer

                gl.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

                gl.glEnable(GL10.GL_BLEND);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                for (ROCureCrosses tmpCross : crossList) {
                    tmpCross.draw(gl);
                }
                gl.glDisable(GL10.GL_STENCIL_TEST);
            } else {
                // Builds the cross resources on the first frame without drawing the crosses.
                crossResume(gl);
            }
        }
    }

    /**
     * Same stencil clipping as drawChangingWater(), applied to the suns.
     */
    private void drawFeedingMarmio(GL10 gl) {
        if (feedingMarimo) {
            if (isSunConstructed) {
                gl.glEnable(GL10.GL_STENCIL_TEST);
                gl.glStencilFunc(GL10.GL_NEVER, 1, 0xff);
                gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_KEEP, GL10.GL_KEEP);
                gl.glStencilMask(0xff);    //enables writing
                gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);

// Draw polygon shape into stencil buffer
                gl.glDisable(GL10.GL_BLEND);
                gl.glDisable(GL10.GL_TEXTURE_2D);

                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                stencilVBuffer.position(0);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 24, stencilVBuffer);
                stencilVBuffer.position(2);
                gl.glColorPointer(4, GL10.GL_FLOAT, 24, stencilVBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, this.fPolygonBoundry.length / 2);
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

                gl.glStencilMask(0x00);    // disables writing to stencil buffer

                gl.glStencilFunc(GL10.GL_EQUAL, 1, 0xff);

                gl.glEnable(GL10.GL_BLEND);
                gl.glEnable(GL10.GL_TEXTURE_2D);

                for (ROFeedSuns tmpSun : sunList) {
                    tmpSun.draw(gl);
                }
                gl.glDisable(GL10.GL_STENCIL_TEST);
            } else {
                // Builds the sun resources on the first frame without drawing the suns.
                sunResume(gl);
            }
        }
    }

    /**
     * Unlike the inc/dec helpers, the value is stored without clamping, so a caller must pass 0 to
     * 100 to keep the overlay alpha in [0, 1].
     */
    public void setWaterQuality(int waterQuality) {
        this.waterQuality = waterQuality;
        this.waterQualityChanged = true;
    }

    @Override 
    public void loadTexture(GL10 gl) {
        // Loads the base texture from the file name given by getTextureFName().
        mTex = new Texture(gl, getTextureFName(), true);
    }
    
    /**
     * SAX handler that fills the outer object's fields: each flag marks an open element,
     * characters() gathers its text into currentText, and endElement() parses that text into the
     * matching field and clears the builder.
     */
    private class XMLHandler extends DefaultHandler {

        /**
         * Shared by every element, so each endElement branch must clear it after use, or the next
         * value would include leftover text.
         */
        StringBuilder currentText = new StringBuilder();
        /**
         * Set on the opening igo element; child elements are recognized only while it is true.
         */
        private boolean nsIGO = false;
        private boolean nsX = false;
        private boolean nsY = false;
        private boolean nsWidth = false;
        private boolean nsHeight = false;
        private boolean nsName = false;
        private boolean nsPrefLang = false;
        private boolean nsDesc = false;
        private boolean nsPolyBounds = false;
        private boolean nsLayerType = false;
        private boolean nsSize = false;
        private boolean nsVersionIndex = false;
        private boolean nsIGOSize = false;

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startElement(String namespaceURI, String localName,  //override from base class
                String qName, Attributes atts) throws SAXException {
            // This check runs before the one for igo, so the igo start tag itself is never matched
            // as a child element.
            if (nsIGO == true) {
                if (localName.equals("version_index")) {
                    nsVersionIndex = true;
                }
                if (localName.equals("x")) {
                    nsX = true;
                }
                if (localName.equals("y")) {
                    nsY = true;
                }
                if (localName.equals("width")) {
                    nsWidth = true;
                }
                if (localName.equals("height")) {
                    nsHeight = true;
                }
                if (localName.equals("igo_size")) {
                    nsIGOSize = true;
                }
                if (localName.equals("name")) {
                    nsName = true;
                }
                // A child named after GameEngine.prefLang counts only inside name or desc, so text
                // in other languages is not collected.
                if (nsName == true) {
                    if (localName.equals(GameEngine.prefLang)) {
                        nsPrefLang = true;
                    }
                }
                if (localName.equals("desc")) {
                    nsDesc = true;
                }
                if (nsDesc == true) {
                    if (localName.equals(GameEngine.prefLang)) {
                        nsPrefLang = true;
                    }
                }
                if (localName.equals("polyBounds")) {
                    nsPolyBounds = true;
                }
                if (localName.equals("layerType")) {
                    nsLayerType = true;
                }
                if (localName.equals("size")) {
                    nsSize = true;
                }
            }
            // Elements before the first igo element are ignored entirely.
            if (nsIGO == false) {
                if (localName.equals("igo")) {
                    nsIGO = true;
                    // Takes the first attribute of igo as the sku, whatever that attribute's name
                    // is.
                    GOcontainer.this.sku = atts.getValue(0);    //get the sku value (should be "0" element)
                }
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Stores the collected preferred-language text, trimmed; if no child matches prefLang,
            // the name is empty.
            if (localName.equals("name")) {
                nsName = false;
                GOcontainer.this.name = currentText.toString().trim();
                currentText.setLength(0);
            }
            // Closing the language child ends collection, so whitespace between sibling elements
            // is not appended.
            if (localName.equals(GameEngine.prefLang)) {
                nsPrefLang = false;
            }
            if (localName.equals("desc")) {
                nsDesc = false;
                GOcontainer.this.desc = currentText.toString().trim();
                currentText.setLength(0);
            }
            if (localName.equals("polyBounds")) {
                nsPolyBounds = false;
                // Splits the coordinate text at each comma or space; for "0,0 10,0 10,10" the list
                // is [0, 0, 10, 0, 10, 10].
                Scanner mscan = new Scanner(currentText.toString().trim());
                mscan.useDelimiter(",| ");
                List<Float> mfl = new ArrayList<Float>();
                // Reading stops at the first token that is not a float, so any later coordinates
                // are dropped.
                while (mscan.hasNextFloat()) {
                    mfl.add(mscan.nextFloat());
                }
                int i = 0;
                // The array size comes from the token count; the vertex loops elsewhere use half
                // of it, so the count should be even.
                GOcontainer.this.fPolygonBoundry = new float[mfl.size()];
                for (Float element : mfl) {
                    GOcontainer.this.fPolygonBoundry[i] = element;
                    i++;
                }

                Log.d("fpolyBounds", Arrays.toString(GOcontainer.this.fPolygonBoundry));
                currentText.setLength(0);
            }
            if (localName.equals("version_index")) {
                nsVersionIndex = false;
                // Integer.parseInt does not trim, so text with surrounding whitespace throws
                // NumberFormatException here and in the other integer fields.
                GOcontainer.this.versionIndex = Integer.parseInt(currentText.toString());
                currentText.setLength(0);
            }
            if (localName.equals("x")) {
                nsX = false;
                // Float.parseFloat ignores surrounding whitespace, but non-numeric text throws
                // NumberFormatException.
                GOcontainer.this.x = Float.parseFloat(currentText.toString());
                currentText.setLength(0);
            }
            if (localName.equals("y")) {
                nsY = false;
                GOcontainer.this.y = Float.parseFloat(currentText.toString());
                currentText.setLength(0);
            }
            if (localName.equals("width")) {
                nsWidth = false;
                GOcontainer.this.width = Float.parseFloat(currentText.toString());
                currentText.setLength(0);
            }
            if (localName.equals("height")) {
                nsHeight = false;
                GOcontainer.this.height = Float.parseFloat(currentText.toString());
                currentText.setLength(0);
            }
            if (localName.equals("igo_size")) {
                nsIGOSize = false;
                GOcontainer.this.igo_size = Integer.parseInt(currentText.toString());
                currentText.setLength(0);
            }
            if (localName.equals("layerType")) {
                nsLayerType = false;
                // Converts the layer text through the layerStringToLayerInt helper.
                GOcontainer.this.layer = layerStringToLayerInt(currentText.toString());
                currentText.setLength(0);
            }
            if (localName.equals("size")) {
                nsSize = false;
                GOcontainer.this.size = Integer.parseInt(currentText.toString());
                currentText.setLength(0);
            }
            // Closing igo stops child matching, so a later igo element starts a fresh pass and
            // overwrites the sku.
            if (localName.equals("igo")) {
                nsIGO = false;
            }
        }

        @Override
        public void characters(char ch[], int start, int length) {
            // Name and description text is kept only while inside a child that matches the
            // preferred language.
            if (nsName == true && nsPrefLang == true) {
                currentText.append(ch, start, length);
            }
            if (nsDesc == true && nsPrefLang == true) {
                currentText.append(ch, start, length);
            }
            // Text is gathered for all numeric fields; SAX may deliver one element's text in
            // several chunks, so it is appended, not replaced.
            if (nsX == true || nsY == true || nsWidth == true || nsHeight == true || nsLayerType == true || nsVersionIndex == true || nsIGOSize == true || nsSize == true) {
                currentText.append(ch, start, length);
            }
            if (nsPolyBounds == true) {
                currentText.append(ch, start, length);
            }
        }

        /**
         * Returns the given slice of the character array as a trimmed string.
         */
        public String charToString(char[] ch, int start, int length) {
            String chars = new String(ch, start, length);
            return chars.trim();

        }
    }
}
