package com.lanvelix.cbframework.graphic;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes single bitmap plane to GIF's LZW format.
 */
class LzwEncoder {

	/** Current position from where we read image data. */
	private int pixelPos;

	/** Width of picture in pixels. */
	private int width;

	/** Height of picture in pixels. */
	private int height;

	/** Image data. */
	private byte[] pixels;

	/** Number of bits without dictionary reference. */
	private int minCodeSize;

	/** Width of current bits to address dictionary values. */
	int codeBits;

	/** Maximum number of bits to address dictionary. */
	int maxBits = 12;

	/** Maximum table size. */
	int maxTableSize = 4096;

	/** Initial code width in bits. */
	int initBits;

	/** Mapping for code to string. */
	int[] hashKeys = new int[5003];

	/**
	 * Parallel to hashKeys: slot i holds the code assigned to the key stored in hashKeys[i].
	 */
	int[] hashCodes = new int[5003];

	int hashSize = 5003;

	/** Next unused code of table. */
	int nextCode = 0;

	/** Indicates when code table must be cleaned. */
	boolean clearPending = false;

	/** End of information code. No more information is sent after it. */
	int eofCode;

	/** Code to clear dictionary. */
	int clearCode;

	/** Largest code for the current code width. */
	int maxCode;

	/** Buffer / bits in buffer. */
	int bitBuffer = 0;

	int bitCount = 0;

	/** Masks for bit addressing. */
	int bitMasks[] = { 0x0000, 0x00001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F,
			0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF,
			0x7FFF, 0xFFFF };

	/** Remaining bytes. */
	private int remaining;

	byte blockBuffer[] = new byte[256];

	int blockLength;

	LzwEncoder(int width, int height, byte[] pixels, int minCodeSize) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		// GIF allows no LZW minimum code size below 2, so smaller values are raised to 2.
		this.minCodeSize = Math.max(2, minCodeSize);
	}

	/**
	 * Return next byte of pixel data.
	 * 
	 * @return int next byte or <code>-1</code> for EOF.
	 */
	private int readPixel() {
		// Returns -1 once width * height bytes have been read, even if the pixels array is longer.
		if (remaining == 0) {
			return -1;
		} else {
			--remaining;
			return (int) pixels[pixelPos++] & 0xff;
		}
	}

	void addByte(byte b, OutputStream out) throws IOException {
		blockBuffer[blockLength++] = b;
		// A GIF data sub-block holds at most 255 bytes after its length byte, so the block is
		// flushed at 254.
		if (blockLength >= 254)
			flushBlock(out);
	}

	void resetHash(int size) {
		for (int i = 0; i < size; i++)
			hashKeys[i] = -1;
	}

	void encode(int initCodeBits, OutputStream out) throws IOException {

		initBits = initCodeBits;
		clearPending = false;
		codeBits = initBits;
		maxCode = maskFor(codeBits);

		// Sets the value of clear & EOF codes.
		clearCode = 1 << (initCodeBits - 1);
		eofCode = clearCode + 1;

		nextCode = clearCode + 2;

		blockLength = 0; // Clear packet.

		int prefix = readPixel();

		int h = hashSize;
		int i = 0;
		// Starting at 5003, h doubles four times to 80048, so i is 4 and hShift is 4.
		for (; h < 65536; h *= 2)
			i++;
		int hShift = 8 - i;
		h = hashSize;

		// Resets hash table.
		resetHash(h);
		output(clearCode, out);

		outer_loop: while (true) {
			int c = readPixel();
			if (c == -1) // End of input reached.
				break;
			// The key packs the pixel above the 12-bit prefix; a prefix is always below 4096, so
			// keys never collide.
			int key = (c << maxBits) + prefix;
			// Here c is at most 255 and prefix at most 4095, so the index stays below 4096, inside
			// the 5003 slots.
			i = (c << hShift) ^ prefix;
			if (hashKeys[i] == key) {
				prefix = hashCodes[i];
				continue;
			} else if (hashKeys[i] >= 0) {
				// Probes backwards with a fixed step and wraps at h, stopping at a match or an
				// empty (-1) slot; an empty slot is where a new entry goes.
				int disps = h - i;
				if (i == 0)
					disps = 1;
				do {
					i -= disps;
					if (i < 0)
						i += h;
					if (hashKeys[i] == key) {
						prefix = hashCodes[i];
						continue outer_loop;
					}
				} while (hashKeys[i] >= 0);
			}
			output(prefix, out);
			prefix = c;
			// Once all 4096 codes are used, no entry is added; the table is cleared and a clear
			// code is sent.
			if (nextCode < maxTableSize) {
				hashCodes[i] = nextCode++;
				hashKeys[i] = key;
			} else {
				clearTable(out);
			}
		}

		// Sends last prefix.
		output(prefix, out);

		// Sends EOF code so it know when data ends.
		output(eofCode, out);
	}

	void clearTable(OutputStream out) throws IOException {
		resetHash(hashSize);
		nextCode = clearCode + 2;
		// Makes the next output reset the code width to initBits, after the clear code itself goes
		// out at the old width.
		clearPending = true;
		output(clearCode, out);
	}

	final int maskFor(int n) {
		return (1 << n) - 1;
	}

	void output(int code, OutputStream out) throws IOException {

		// Keeps only the bitCount bits not yet written, dropping anything shifted in above them.
		bitBuffer &= bitMasks[bitCount];

		if (bitCount > 0)
			bitBuffer |= (code << bitCount);
		else
			bitBuffer = code;

		bitCount += codeBits;

		while (bitCount >= 8) {
			addByte((byte) (bitBuffer & 0xff), out);
			bitBuffer >>= 8;
			bitCount -= 8;
		}

		// End of tables?
		if (nextCode > maxCode || clearPending) {
			if (clearPending) {
				codeBits = initBits;
				maxCode = maskFor(codeBits);
				clearPending = false;
			} else {
				++codeBits;
				// At 12 bits maxCode becomes 4096, which nextCode never exceeds, so the width
				// stays at 12.
				if (codeBits == maxBits)
					maxCode = maxTableSize;
				else
					maxCode = maskFor(codeBits);
			}
		}

		if (code == eofCode) {

			// Pushes out the last partial byte after end-of-information, then flushes the final
			// sub-block.
			while (bitCount > 0) {
				addByte((byte) (bitBuffer & 0xff), out);
				bitBuffer >>= 8;
				bitCount -= 8;
			}

			flushBlock(out);
		}
	}

	/**
	 * Encode compresses raw pixel data to GIF LZW format. Writes only the LZW
	 * part.
	 */
	void compress(OutputStream out) throws IOException {
		// Writes the minimum code size byte, then the LZW sub-blocks, then a zero-length block as
		// terminator.
		out.write(minCodeSize);
		// The pixels array must hold at least width * height bytes.
		remaining = width * height; // Number of bytes.
		pixelPos = 0; // Rewind pixels.
		encode(minCodeSize + 1, out);
		out.write(0);
	}

	void flushBlock(OutputStream out) throws IOException {
		if (blockLength > 0) {
			out.write(blockLength);
			out.write(blockBuffer, 0, blockLength);
			blockLength = 0;
		}
	}
}
