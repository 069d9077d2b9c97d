package com.valnovia.marimo;

import java.io.Serializable;

/**
 * A rectangle of a Texture given in pixels (x, y from the top left), kept as texture
 * coordinates: u from x / texture width, v from y / texture height.
 */
public class TextureRegion implements Serializable {
	private static final long serialVersionUID = 1L;
	Texture texture;
	float u1, v1, u2, v2;

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		updateRegion(texture, x, y, width, height);
	}

	public void updateRegion(Texture texture, float x, float y, float width, float height) {
		this.texture = texture;
		u1 = x / texture.width;
		v1 = y / texture.height;
		u2 = u1 + width / texture.width;
		v2 = v1 + height / texture.height;
	}
}
