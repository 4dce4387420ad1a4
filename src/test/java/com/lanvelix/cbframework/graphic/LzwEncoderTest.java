/*
 * Checks LzwEncoder by wrapping its output in a minimal one-frame GIF, decoding that with ImageIO
 * and comparing every pixel index. It uses a small 2-bit image of repeated runs and a large random
 * 8-bit one.
 */
package com.lanvelix.cbframework.graphic;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class LzwEncoderTest {

	/** Wraps the encoder's output in a one-frame GIF and decodes it with ImageIO. */
	private static BufferedImage encodeAndRead(int w, int h, byte[] pixels, int bits) throws Exception {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.write("GIF89a".getBytes("US-ASCII"));
		// Screen width and height, low byte first, then a flag byte declaring a global color table
		// of 2^bits entries; background index and aspect ratio are 0.
		gif.write(new byte[] { (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) (0xF0 | (bits - 1)), 0, 0 });
		for (int i = 0; i < (1 << bits); i++) {
			gif.write(new byte[] { (byte) i, (byte) (i * 7), (byte) (i * 13) });
		}
		// Image descriptor at 0,0 with the full size and no local table; the encoder's output must
		// supply everything after it up to the 3B trailer.
		gif.write(new byte[] { 0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0 });
		new LzwEncoder(w, h, pixels, bits).compress(gif);
		gif.write(0x3B);
		return ImageIO.read(new ByteArrayInputStream(gif.toByteArray()));
	}

	private static void assertPixels(int w, int h, byte[] pixels, int bits) throws Exception {
		BufferedImage image = encodeAndRead(w, h, pixels, bits);
		for (int i = 0; i < w * h; i++) {
			// Band 0 of the decoded raster is the palette index, so it must equal the original
			// byte read as unsigned.
			assertEquals("pixel " + i, pixels[i] & 0xff, image.getRaster().getSample(i % w, i / w, 0));
		}
	}

	@Test
	public void compressedPixelsDecodeBackAsGif() throws Exception {
		byte[] small = new byte[40 * 10];
		for (int i = 0; i < small.length; i++) {
			small[i] = (byte) ((i / 7) % 4);
		}
		assertPixels(40, 10, small, 2);

		// Random 8-bit pixels fill the 4096-code table, so code widths grow and the table is cleared.
		byte[] noisy = new byte[300 * 200];
		new Random(7).nextBytes(noisy);
		assertPixels(300, 200, noisy, 8);
	}
}
