package com.valnovia.marimo;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects textured quads of one texture between beginBatch and endBatch and draws them in one
 * call. Sprites are centred on x,y. With hasColor each sprite carries its own alpha and colour;
 * without, the alpha of the last sprite tints the whole batch.
 */
public class SpriteBatcher implements Serializable {
	private static final long serialVersionUID = 1L;
	transient GL10 gl;
	final boolean hasColor;
	final float[] verticesBuffer;
	int bufferIndex;
	final Vertices vertices;
	int numSprites;
	float batchAlpha = 1;

	public SpriteBatcher(GL10 gl, int maxSprites, boolean hasColor) {
		this.gl = gl;
		this.hasColor = hasColor;
		verticesBuffer = new float[maxSprites * 4 * (hasColor ? 8 : 4)];
		vertices = new Vertices(gl, maxSprites * 4, maxSprites * 6, hasColor, true);
		short[] indices = new short[maxSprites * 6];
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		vertices.setIndices(indices, 0, indices.length);
	}

	public void beginBatch(Texture texture) {
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
		batchAlpha = 1;
	}

	public void endBatch() {
		if (!hasColor) gl.glColor4f(1, 1, 1, batchAlpha);
		vertices.setVertices(verticesBuffer, 0, bufferIndex);
		vertices.bind();
		vertices.draw(GL10.GL_TRIANGLES, 0, numSprites * 6);
		vertices.unbind();
		if (!hasColor) gl.glColor4f(1, 1, 1, 1);
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		drawSpriteA(x, y, width, height, 0, region, 1, 1, 1, 1);
	}

	public void drawSpriteA(float x, float y, float width, float height, TextureRegion region, float alpha) {
		drawSpriteA(x, y, width, height, 0, region, alpha, 1, 1, 1);
	}

	public void drawSpriteA(float x, float y, float width, float height, TextureRegion region, float alpha, float r, float g, float b) {
		drawSpriteA(x, y, width, height, 0, region, alpha, r, g, b);
	}

	/**
	 * angle in degrees, counter-clockwise around the sprite's centre.
	 */
	public void drawSpriteA(float x, float y, float width, float height, float angle, TextureRegion region, float alpha, float r, float g, float b) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		float cos = (float) Math.cos(Math.toRadians(angle));
		float sin = (float) Math.sin(Math.toRadians(angle));
		// corners: bottom left, bottom right, top right, top left
		vertex(x, y, -halfWidth, -halfHeight, cos, sin, region.u1, region.v2, alpha, r, g, b);
		vertex(x, y, halfWidth, -halfHeight, cos, sin, region.u2, region.v2, alpha, r, g, b);
		vertex(x, y, halfWidth, halfHeight, cos, sin, region.u2, region.v1, alpha, r, g, b);
		vertex(x, y, -halfWidth, halfHeight, cos, sin, region.u1, region.v1, alpha, r, g, b);
		batchAlpha = alpha;
		numSprites++;
	}

	/** One corner, offset (dx, dy) from the centre x,y and turned by the angle's cos and sin. */
	private void vertex(float x, float y, float dx, float dy, float cos, float sin, float u, float v, float alpha, float r, float g, float b) {
		verticesBuffer[bufferIndex++] = x + dx * cos - dy * sin;
		verticesBuffer[bufferIndex++] = y + dx * sin + dy * cos;
		if (hasColor) {
			verticesBuffer[bufferIndex++] = r;
			verticesBuffer[bufferIndex++] = g;
			verticesBuffer[bufferIndex++] = b;
			verticesBuffer[bufferIndex++] = alpha;
		}
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}
