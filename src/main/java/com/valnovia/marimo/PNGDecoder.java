package com.valnovia.marimo;

import java.io.IOException;
import java.io.InputStream;

/**
 * The served PNG decoder, with a check of the PNG signature on bytes already read.
 */
public class PNGDecoder extends de.matthiasmann.twl.utils.PNGDecoder {
	private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

	public PNGDecoder(InputStream input) throws IOException {
		super(input);
	}

	public static boolean checkSignatureExt(byte[] buffer) {
		for (int i = 0; i < SIGNATURE.length; i++) {
			if (buffer[i] != SIGNATURE[i]) return false;
		}
		return true;
	}
}
