package com.talvelio.ddkm.LKeeloq;

/**
 * KeeLoq block cipher (32-bit blocks, 64-bit key, 528 rounds) over hex text: each 8 hex
 * characters are one block, written back as 8 upper-case hex characters.
 */
public final class LKeeloqUtils {
	private static final int NLF = 0x3A5C742E;

	private static int bit(long x, int n) {
		return (int) ((x >>> n) & 1);
	}

	/** One block, the key's bits taken from its least significant one. */
	public static int encryptBlock(int block, long key) {
		int x = block;
		for (int r = 0; r < 528; r++) {
			int nlf = bit(NLF, bit(x, 1) | bit(x, 9) << 1 | bit(x, 20) << 2 | bit(x, 26) << 3 | bit(x, 31) << 4);
			// Uses key bit r mod 64, so the 64-bit key is cycled through over the 528 rounds.
			int feedback = bit(x, 0) ^ bit(x, 16) ^ nlf ^ bit(key, r & 63);
			// Shifts right, and the feedback bit enters at bit 31.
			x = (x >>> 1) | (feedback << 31);
		}
		return x;
	}

	/**
	 * Encrypts len characters of hex text (a multiple of 8) with the 8 key bytes, big-endian, and
	 * writes the cipher text to result.
	 *
	 * @return the cipher text's length
	 */
	public static int encrypt(byte[] data, int len, byte[] key, byte[] result) {
		long k = 0;
		for (int i = 0; i < 8; i++) {
			// key[0] becomes the most significant byte.
			k = (k << 8) | (key[i] & 0xFF);
		}
		for (int i = 0; i < len; i += 8) {
			// parseLong takes the full unsigned 32-bit range before the cast; len must be a
			// multiple of 8 and fit both arrays.
			int block = (int) Long.parseLong(new String(data, i, 8), 16);
			String cipher = String.format("%08X", encryptBlock(block, k));
			System.arraycopy(cipher.getBytes(), 0, result, i, 8);
		}
		return len;
	}
}
