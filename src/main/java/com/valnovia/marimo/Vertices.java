/*
 * Keeps a mesh of fixed capacity in plain arrays sized once by the constructor, and draws it only
 * through the sequence bind, draw, unbind. bind makes the direct buffers on its first call,
 * refills them from the arrays each time and points GL's position, colour and texture-coordinate
 * arrays at their offsets within the one interleaved buffer. draw chooses indexed or plain drawing
 * by whether any indices were set. unbind turns off the colour and texture arrays again but leaves
 * the vertex array on.
 */
package com.valnovia.marimo;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh of 2D vertices (x, y, then r, g, b, a with colour, then u, v with texture coordinates)
 * and optional indices. setVertices and setIndices only copy into arrays, so they can run off
 * the GL thread; bind fills the direct buffers and hands them to GL.
 */
public class Vertices implements Serializable {
	private static final long serialVersionUID = 1L;
	transient GL10 gl;
	final boolean hasColor;
	final boolean hasTexCoords;
	final int vertexSize;
	final float[] vertexData;
	final short[] indexData;
	int numVertexFloats, numIndices;
	transient FloatBuffer vertices;
	transient ShortBuffer indices;

	public Vertices(GL10 gl, int maxVertices, int maxIndices, boolean hasColor, boolean hasTexCoords) {
		this.gl = gl;
		this.hasColor = hasColor;
		this.hasTexCoords = hasTexCoords;
		// Bytes per vertex, which GL uses as the stride: with colour and texture coordinates (2 +
		// 4 + 2) * 4 = 32; with neither, 8.
		vertexSize = (2 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)) * 4;
		// Dividing by 4 turns bytes back into floats, so 100 vertices with colour and texture
		// coordinates take 800 floats.
		vertexData = new float[maxVertices * vertexSize / 4];
		indexData = new short[maxIndices];
	}

	public void setVertices(float[] vertices, int offset, int length) {
		System.arraycopy(vertices, offset, vertexData, 0, length);
		numVertexFloats = length;
	}

	public void setIndices(short[] indices, int offset, int length) {
		System.arraycopy(indices, offset, indexData, 0, length);
		numIndices = length;
	}

	public void bind() {
		// The buffers are transient, so they are null after deserialization as well as before the
		// first bind, and either way they are made here.
		if (vertices == null) {
			vertices = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			indices = ByteBuffer.allocateDirect(indexData.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		}
		vertices.clear();
		vertices.put(vertexData, 0, numVertexFloats);
		indices.clear();
		indices.put(indexData, 0, numIndices);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
		if (hasColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			// Position counts floats, not bytes: 2 skips x and y, and 6 also skips the four colour
			// floats.
			vertices.position(2);
			gl.glColorPointer(4, GL10.GL_FLOAT, vertexSize, vertices);
		}
		if (hasTexCoords) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			vertices.position(hasColor ? 6 : 2);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
		}
	}

	public void draw(int primitiveType, int offset, int numVertices) {
		// With indices, offset is a position in the index buffer and numVertices is the count of
		// indices drawn; without them, offset is the first vertex.
		if (numIndices > 0) {
			indices.position(offset);
			gl.glDrawElements(primitiveType, numVertices, GL10.GL_UNSIGNED_SHORT, indices);
		} else {
			gl.glDrawArrays(primitiveType, offset, numVertices);
		}
	}

	public void unbind() {
		if (hasTexCoords) gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (hasColor) gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
