package com.ralnoro.sprb.utils;

/**
 * A separable box blur on ARGB pixels. Each pass blurs the rows of in and writes them transposed
 * to out, so a second pass with width and height swapped blurs the columns and transposes back.
 */
public class FastBlur {

	private FastBlur() {
	}

	/**
	 * Box blur with the whole part of radius: each pixel becomes the mean of the 2r+1 pixels
	 * around it in its row, the edges repeated.
	 */
	public static void blur(int[] in, int[] out, int width, int height, float radius) {
		int r = (int) radius;
		// For example, radius 2.7 uses r = 2, which is a window of 5 pixels.
		int div = 2 * r + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, red = 0, g = 0, b = 0;
			// Primes the running sum for x = 0. Indices outside the row are clamped to the edge
			// pixel.
			for (int i = -r; i <= r; i++) {
				int p = in[row + clamp(i, width)];
				// >>> keeps alpha in 0..255; >> would sign-extend alphas above 127 into negatives.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Written at x*height+y, which is transposed, so out must hold width*height ints.
				out[x * height + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window: adds the pixel entering on the right and drops the one
				// leaving on the left.
				int p1 = in[row + clamp(x + r + 1, width)];
				int p2 = in[row + clamp(x - r, width)];
				a += (p1 >>> 24) - (p2 >>> 24);
				red += ((p1 >> 16) & 0xff) - ((p2 >> 16) & 0xff);
				g += ((p1 >> 8) & 0xff) - ((p2 >> 8) & 0xff);
				b += (p1 & 0xff) - (p2 & 0xff);
			}
		}
	}

	/**
	 * Blurs by the fractional part of radius: each pixel gets its two neighbours weighted by it.
	 */
	public static void blurFractional(int[] in, int[] out, int width, int height, float radius) {
		float f = radius - (int) radius;
		// Normalises the weights f+1+f. For f = 0.5, w = 0.5, so each neighbour counts 0.25 and
		// the centre 0.5.
		float w = 1f / (1 + 2 * f);
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				int p1 = in[row + clamp(x - 1, width)];
				int p2 = in[row + x];
				int p3 = in[row + clamp(x + 1, width)];
				int result = 0;
				for (int shift = 0; shift < 32; shift += 8) {
					float c = (((p1 >>> shift) & 0xff) + ((p3 >>> shift) & 0xff)) * f + ((p2 >>> shift) & 0xff);
					result |= ((int) (c * w) & 0xff) << shift;
				}
				out[x * height + y] = result;
			}
		}
	}

	private static int clamp(int i, int size) {
		return i < 0 ? 0 : (i >= size ? size - 1 : i);
	}
}
