/*
 * Models the growing marimo. The constructor parses sku + ".xml" for the base fields, then
 * overrides feeding times, birth time, size and health with any values stored in
 * GameEngine.mPrefStore. Each simulate call drifts and sinks the marimo inside the container
 * layer's boundary polygon. It also applies a once-a-day health penalty while the marimo is unfed,
 * and that penalty degrades the container's water. Feeding, growth, curing and force-fitting
 * change size or health and write state back through savePrefs. Size limits come from the
 * container's igo_size, and draw darkens the sprite once health is 50 or below.
 */
package com.valnovia.marimo;

import com.badlogic.gdx.math.Circle;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GOmarimo extends InGameObject {
/*
 * Biological, growable, slow moving
 * screen object
 */
	private static final long serialVersionUID = 1L;

	public GOmarimo(LayerModel lmParent, String sku) {
		super(lmParent);
		
		// Parsing runs before the preference reads so that stored size and health win over the XML
		// values. Field initialisers have already set both times to now, and that value is the
		// fallback when no key is stored.
		GameEngine.mXMLProvider.setContentHandler(new XMLHandler());
		GameEngine.mXMLProvider.parseXMLFile(sku + ".xml");
		
		//load prefs
	    		if(GameEngine.mPrefStore.contains("marimoLastFed")){
	    			marimoLastFed = GameEngine.mPrefStore.getLong("marimoLastFed", System.currentTimeMillis());
	    		}
	    		// Read after marimoLastFed may have been loaded, so a missing penalty time falls
	    		// back to the last feed and the first penalty is measured from it.
	    		marimoLastPenalty  = GameEngine.mPrefStore.getLong("marimoLastPenalty", marimoLastFed);//set default of last fed to init
	    		if(GameEngine.mPrefStore.contains("marimobday")){
	    			marimobday  = GameEngine.mPrefStore.getLong("marimobday", System.currentTimeMillis());
	    		}
	    		
	    		if(GameEngine.mPrefStore.contains("marimoWidth")) width  = GameEngine.mPrefStore.getFloat("marimoWidth", 25f);
	    		if(GameEngine.mPrefStore.contains("marimoHeight")) height  = GameEngine.mPrefStore.getFloat("marimoHeight", 25f);
	    		if(GameEngine.mPrefStore.contains("marimoHealth")){ 
	    			marimoHealth  = GameEngine.mPrefStore.getInt("marimoHealth", 100);
	    		}
	}

	/**
	 * lastMovementTime starts at 0, so the first movement call always changes the drift. xMo and
	 * yMo are drift speeds that persist between calls.
	 */
	Random xRan = new Random(); Long lastMovementTime =  0L;
	float xMo = 0f, yMo = 0f;
	
	//////////////////////////////////
	//MARIMO LOGIC	
	//////////////////////////////////
	int marimoHealth = 100;
	long marimobday = System.currentTimeMillis(); //init to now
    long marimoLastFed = System.currentTimeMillis();
    long marimoLastPenalty = 0;//set in the constructor: the stored time, else the last feed
    final int marimoMissFeedPerDayPenalty = 5; //amount to reduce marimo health per missed day
    final int marimoPerFeedWaterQualityPenalty = 5;//percent rate of the compounding water quality penalty
    final float marimoGrowthFactor = 1.025f;//flat % increase
    final float containerReductionPenalty = .75f; //health multiplier when forced into a smaller container
    /**
     * Written only by draw, which recomputes it before each dimmed draw.
     */
    float marimoHealthColor = 1;
    
    /**
     * Writes every field the constructor restores, under the same keys, so a saved state reloads
     * unchanged.
     */
    @Override
    public void savePrefs(){
    	GameEngine.mPrefEditor.putLong("marimoLastFed", marimoLastFed);
    	GameEngine.mPrefEditor.putLong("marimoLastPenalty", marimoLastPenalty);
    	GameEngine.mPrefEditor.putLong("marimobday", marimobday);
    	GameEngine.mPrefEditor.putFloat("marimoWidth", width);
    	GameEngine.mPrefEditor.putFloat("marimoHeight", height);
    	GameEngine.mPrefEditor.putInt("marimoHealth", marimoHealth);
    	//not committed here
    }
    
	public void resetAllMarimoStats(){
		// Setting all three times to now means checkHealth applies no penalty until a full day has
		// passed.
		marimoLastFed = marimoLastPenalty = marimobday = System.currentTimeMillis();
		height = width = 25;
		marimoHealth = 100;
		savePrefs();
	}
	
	@Override
	public void simulate() {
		// Movement runs before the health check, so a penalty that drops health to 0 stops
		// movement from the next call on.
		movement();
		checkHealth();
	}
   	
    public void triggerMarimoGrowth(){
      	// Growth requires health above 50. Each call scales the size by 2.5%, so 25 becomes
      	// 25.625, and the result is then clamped to the container's limit.
      	if(marimoHealth > 50){
      		width = width * marimoGrowthFactor;
      		height = height * marimoGrowthFactor;
      		
      		// The limits for container sizes 1, 2 and 3 are 80, 120 and 200; other sizes have no
      		// limit. Only width is compared, both sides are set to the limit, and each clamp
      		// queues ScreenContainerTooSmallForGrowth. For example, width 79 in size 1 grows to
      		// 80.975, is cut to 80 and queues one screen.
      		switch (((GOcontainer)lmParent.getLayer(layer_container)).igo_size) { //ensures growth does NOT exceed container limits
    			case 1:
    				if(width > 80f){
    					height = width = 80f;
    					GameEngine.GEOQueueADD(new ScreenContainerTooSmallForGrowth());
    		      	}
    				break;
    			case 2:
    				if(width > 120f){
        				height = width = 120f;
        				GameEngine.GEOQueueADD(new ScreenContainerTooSmallForGrowth());
        			}
    			case 3:
    				if(width > 200f){
        				height = width = 200f;
        				GameEngine.GEOQueueADD(new ScreenContainerTooSmallForGrowth());
        			}
    				break;
    			default:
    				break;
    			}
      		
      		savePrefs();
         }
     }
    
    /**
     * Sets health to exactly 75, lowering it if it was higher, which also puts it above the 50
     * needed for growth and for feeding gains.
     */
    public void triggerMarimoCure(){
    	marimoHealth = 75;
    	savePrefs();
    }
	
	private void checkHealth(){
		// 86400000 ms is one day, and both gaps must exceed it. The last-fed gap decides whether
		// the marimo is hungry, and the last-penalty gap decides whether today's penalty was
		// already taken.
		if(System.currentTimeMillis() - marimoLastFed > 86400000){
			if(System.currentTimeMillis() - marimoLastPenalty > 86400000){
				// Counts whole days since the last penalty, rounded down: 3.5 days gives 3, which
				// removes 15 health. Because marimoLastPenalty is then set to now, the leftover
				// half day is not carried over.
				int daysToPenalty = (int) ((System.currentTimeMillis() - marimoLastPenalty) / 86400000);
				
				decSafeMarimoHealth(daysToPenalty * marimoMissFeedPerDayPenalty);//reduces marimo health per missed day
				// First holds the container's water quality, then is reused for the penalty
				// computed from it.
				int waterPenalty = (((GOcontainer)lmParent.getLayer(layer_container)).waterQuality);
				// Compounds 5% per day, plus a point per point of water quality lost: with water
				// quality 100 and 2 days, (1.05^2 - 1)*100 = 10.25, truncated to 10; at 60, 50.
				waterPenalty = (int) ((Math.pow(1+((double) marimoPerFeedWaterQualityPenalty / 100d), daysToPenalty) + ((100 - waterPenalty) / 100d) - 1)*100);
				decSafeMarimoHealth(waterPenalty);

				((GOcontainer)lmParent.getLayer(layer_container)).waterDegradationSimulation();
				
				// Resetting the penalty time makes the next penalty wait another full day while
				// the marimo stays unfed.
				marimoLastPenalty = System.currentTimeMillis();
	    		savePrefs();
	    	}
		}
	}
	

	public void feedNow(){
		if(marimoHealth > 50) incSafeMarimoHealth(5); //only a healthy marimo gains health from feeding
    	// Both times move to now, so the hunger gap and the penalty gap restart together.
    	marimoLastPenalty = marimoLastFed = System.currentTimeMillis();
    	savePrefs();
	}

	public void growImmediatePercent(float percent){
		// percent is applied as a multiplier, so 1.1 turns a width of 50 into 55. Height takes the
		// new width, so a non-square size becomes square.
		height = width = percent * width;
		
		switch (((GOcontainer)lmParent.getLayer(layer_container)).igo_size) { //ensures growth does NOT exceed container limits
		case 1:
			if(width > 80f){
				height = width = 80f;
				GameEngine.GEOQueueADD(new ScreenContainerTooSmallForGrowth());
	      	}
			break;
		case 2:
			if(width > 120f){
				height = width = 120f;
				GameEngine.GEOQueueADD(new ScreenContainerTooSmallForGrowth());
			}
		case 3:
			if(width > 200f){
				height = width = 200f;
				GameEngine.GEOQueueADD(new ScreenContainerTooSmallForGrowth());
			}
			break;
		default:
			break;
		}
		
		savePrefs();
	}

	public void resetMarmioLocation(){
		//marimo location presets to a neutral position
		x = 240f;
		// y - height/2 is always 167, so the lower edge lands at the same height for any size;
		// with height 25, y is 179.5.
		y = 179f + height / 2f - 12f;
	}
	
	public void forceFitMarimoToContainer(){
		//reduces marimo size to container if possible
		switch (((GOcontainer)lmParent.getLayer(layer_container)).igo_size) { //ensures growth does NOT exceed container limits
		case 1:
			if(width > 80f){
				height = width = 80f;
				// Unlike growth, shrinking to fit costs a quarter of health, truncated (75 becomes
				// 56), and no screen is queued.
				marimoHealth = (int) (marimoHealth * containerReductionPenalty);
	      	}
			break;
		case 2:
			if(width > 120f){
				height = width = 120f;
				marimoHealth = (int) (marimoHealth * containerReductionPenalty);
			}
		case 3:
			if(width > 200f){
				height = width = 200f;
				marimoHealth = (int) (marimoHealth * containerReductionPenalty);
			}
			break;
		default:
			break;
		}
		savePrefs();
	}

	/////////////
	//MOVEMENT
	/////////////
    private void movement(){
    	// At most every 100 ms, each axis gets a random nudge of zero, minus one step or plus one
    	// step (0.1 on x, 0.01 on y). A nudge applies only while the speed is strictly between -1
    	// and 1, so the speeds stop growing at about ±1.
    	if(marimoHealth > 0 && System.currentTimeMillis()- lastMovementTime > 100){//wait at least 100ms between movements
    		
    		switch(xRan.nextInt(3)){
    	    	case 0: /*do nothing*/ break;
    	    	case 1: //left
    	    		if(xMo < 1f && xMo > -1f) xMo -= 1f * 0.1f; break;
    	    	case 2: //right
    	    		if(xMo < 1f && xMo > -1f) xMo += 1f * 0.1f; break;
    	    	}
    		
    		switch(xRan.nextInt(3)){
    		case 0: /*do nothing*/ break;
    		case 1: //down
    			if(yMo < 1f && yMo > -1f) yMo -= 1f * 0.01f; break;
    		case 2: //up
    			if(yMo < 1f && yMo > -1f) yMo += 1f * 0.01f; break;
    		}
    		
    		lastMovementTime = System.currentTimeMillis();
    	}
    	
    	// Nothing moves without a boundary polygon. Each axis is tried separately, so a blocked x
    	// move does not stop the y move. The collision circle's radius is half the width of the
    	// marimo layer.
    	if(marimoHealth > 0 && lmParent.getLayer(layer_container).polygonBoundry != null){
			if(!GameEngine.overlaps(lmParent.getLayer(layer_container).polygonBoundry, new Circle(x+xMo, y, lmParent.getLayer(layer_marimo).width/2))){
				x += xMo;
			}
			
			if(!GameEngine.overlaps(lmParent.getLayer(layer_container).polygonBoundry, new Circle(x, y + yMo, lmParent.getLayer(layer_marimo).width/2))){
				y += yMo;
			}
			
			//sink towards the bottom, sliding sideways when blocked
			if(!GameEngine.overlaps(lmParent.getLayer(layer_container).polygonBoundry, new Circle(x, y-0.01f, lmParent.getLayer(layer_marimo).width/2))){
				// Each sink step is 0.05, tested first with a probe straight down. If that is
				// blocked, a probe one unit right and then one unit left lets the marimo slide
				// down the slope on that side.
				y -= 0.05f;
			}else if(!GameEngine.overlaps(lmParent.getLayer(layer_container).polygonBoundry, new Circle(x+1f, y-0.01f, lmParent.getLayer(layer_marimo).width/2))){
				y -= 0.05f;x += 0.05f;
			}else if(!GameEngine.overlaps(lmParent.getLayer(layer_container).polygonBoundry, new Circle(x-1f, y-0.05f, lmParent.getLayer(layer_marimo).width/2))){
				y -= 0.05f;x -= 0.05f;
			}
		}
    }

@Override
public void loadTexture(GL10 gl) {
		// Replaces the inherited loadTexture without calling it, creating mTex with GL_LINEAR for
		// both filter arguments.
		this.mTex = new Texture(gl, getTextureFName(), GL10.GL_LINEAR, GL10.GL_LINEAR);
	}
	
	@Override
	public void resume(GL10 gl) {
	 		// Rebuilds the batcher, the texture and the texture region from the given GL10, in
	 		// that order.
	 		mBatcher = new SpriteBatcher(gl, 1, true);
	 		loadTexture(gl);
	 		setTextureRegionF();
	 	}
	
	
	@Override
	public void draw(GL10 gl) {
		mBatcher.beginBatch(mTex);
		if(marimoHealth > 50){
			mBatcher.drawSpriteA(x, y, width, height, getTextureRegion(), 1f, 1f, 1f, 1f);
		}else{
			//darken the marimo as its health drops
			marimoHealthColor = marimoHealth * 2 / 110f;
			mBatcher.drawSpriteA(x, y, width, height, getTextureRegion(), 1f, marimoHealthColor, marimoHealthColor, marimoHealthColor);
		}
		mBatcher.endBatch();
	}
 
 
    //General purpose health decrement, keeps health within range
 	public void decSafeMarimoHealth(int penalty){
 		marimoHealth -= penalty;
    	
    	if(marimoHealth < 0) marimoHealth = 0;
 	}
 	
 	//General purpose health increment, keeps health within range
 	public void incSafeMarimoHealth(int boost){
  		marimoHealth += boost;
     	
     	if(marimoHealth > 100) marimoHealth = 100;
  	}
	
	///////////////////////////////
	// SAX PARSE XML
	///////////////////////////////
	
		private class XMLHandler extends DefaultHandler{
	
			
			/**
			 * Uses the same flag-and-buffer scheme as the handler in GOlamp, minus the uequip
			 * element; text is kept only while a tracked element is open.
			 */
			StringBuilder currentText = new StringBuilder();
			
			
			//element flags
			private boolean nsIGO = false;
			
			private boolean nsX = false;
			private boolean nsY = false;
			private boolean nsWidth = false;
			private boolean nsHeight = false;
			
			private boolean nsName = false;
			private boolean nsPrefLang = false;
			private boolean nsDesc = false;
			private boolean nsLayerType = false;
			private boolean nsVersionIndex = false;
			
			@Override
			public void endDocument() throws SAXException {
				
			}
		
			@Override
			public void startElement(String namespaceURI, String localName,
					 String qName,
					 Attributes atts) throws SAXException {
				
				if(nsIGO){
					//languageSPECIFIC FIELDS IDENTIFIED
					if(localName.equals("version_index")) nsVersionIndex = true;
					
					if(localName.equals("x")) nsX = true;
					if(localName.equals("y")) nsY = true;
					if(localName.equals("width")) nsWidth = true;
					if(localName.equals("height")) nsHeight = true;
					
					if(localName.equals("name")) nsName = true;
					if(nsName && localName.equals(GameEngine.prefLang)) nsPrefLang = true;
					if(localName.equals("desc")) nsDesc = true;
					if(nsDesc && localName.equals(GameEngine.prefLang)) nsPrefLang = true;
					
					if(localName.equals("layerType")) nsLayerType = true;
				}
	    		
				// Only the first attribute of the outer igo is read, whatever it is called, and it
				// becomes sku.
				if(!nsIGO && localName.equals("igo")){
					nsIGO = true;
					sku = atts.getValue(0);
					
				}
				
			}
		
			@Override
			public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
				//languageSPECIFIC ITEMS RESET
				
				if(localName.equals("name")){
					nsName = false;
					name = currentText.toString().trim();
					currentText.setLength(0);
				}
				// Any element named like the preferred language clears the language flag,
				// including ones outside name and desc.
				if(localName.equals(GameEngine.prefLang)) nsPrefLang = false;
				
				if(localName.equals("desc")){
					nsDesc = false;
					desc = currentText.toString().trim();
					currentText.setLength(0);
				}
				
				if(localName.equals("version_index")){
					nsVersionIndex = false;
					versionIndex = Integer.parseInt(currentText.toString());
					currentText.setLength(0);
				}
				
				
				if(localName.equals("x")){
					nsX = false;
					x = Float.parseFloat(currentText.toString());
					currentText.setLength(0);
				}
				if(localName.equals("y")){
					nsY = false;
					y = Float.parseFloat(currentText.toString());
					currentText.setLength(0);
				}
				if(localName.equals("width")){
					nsWidth = false;
					width = Float.parseFloat(currentText.toString());
					currentText.setLength(0);
				}
				if(localName.equals("height")){
					nsHeight = false;
					height = Float.parseFloat(currentText.toString());
					currentText.setLength(0);
				}
				
				if(localName.equals("layerType")){
					nsLayerType = false;
					
					// layerStringToLayerInt maps the collected text to the layer value. The buffer
					// is emptied after each field so that values do not run together.
					layer = layerStringToLayerInt(currentText.toString());
					
					currentText.setLength(0);
				}
				
				//languageSPECIFIC FIELDS RESET
				
				
				if(localName.equals("igo")){nsIGO = false;}
				
			}
		
			@Override
			public void characters(char[] ch, int start, int length) {
			
				//languageSPECIFIC FIELDS IDENTIFIED
				if(nsName  && nsPrefLang) currentText.append(ch, start, length);
				if(nsDesc  && nsPrefLang) currentText.append(ch, start, length);
				
				if(nsX || nsY || nsWidth || nsHeight || nsLayerType || nsVersionIndex) currentText.append(ch, start, length);
			  }
			
			
			public String charToString(char[] ch, int start, int length){
				String chars = new String(ch, start, length);
				return chars.trim();
				
			}
		}

}
