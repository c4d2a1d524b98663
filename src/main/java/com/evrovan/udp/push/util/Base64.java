/*
 * Encodes byte arrays to standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding, and decodes such text back to bytes. A static initializer fills two lookup tables once:
 * encodeTable maps each 6-bit value to its character, and decodeTable maps ASCII codes back to
 * 6-bit values, with -1 for anything outside the alphabet. decode first strips whitespace in place
 * with removeWhitespace, then checks the length and the characters. Both directions return null
 * for null input, and decode returns null for several kinds of malformed text.
 */
package com.evrovan.udp.push.util;

public final class Base64 {
	/**
	 * Indexed by 6-bit values 0..63 and filled in the static block below.
	 */
	private static final char[] encodeTable;

	/**
	 * Indexed by char code 0..127; entries left at -1 mark characters outside the alphabet, which
	 * is how isBase64Char rejects them.
	 */
	private static final byte[] decodeTable = new byte[128];

	static {
		int i;
		for (i = 0; i < 128; ++i) {
			// Every code is set to -1 first, so only the ranges assigned below count as valid.
			decodeTable[i] = -1;
		}

		for (i = 'Z'; i >= 'A'; --i) {
			decodeTable[i] = (byte) (i - 'A');
		}

		for (i = 'z'; i >= 'a'; --i) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}

		for (i = '9'; i >= '0'; --i) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}

		// '+' and '/' take the last two values, 62 and 63.
		decodeTable[43] = 62;
		decodeTable[47] = 63;
		encodeTable = new char[64];

		for (i = 0; i <= 25; ++i) {
			encodeTable[i] = (char) (65 + i);
		}

		i = 26;

		int k;
		for (k = 0; i <= 51; ++k) {
			encodeTable[i] = (char) (97 + k);
			++i;
		}

		i = 52;

		for (k = 0; i <= 61; ++k) {
			encodeTable[i] = (char) (48 + k);
			++i;
		}

		// Code 43 is '+' and 47 is '/', matching decodeTable's entries so the two tables stay
		// inverse.
		encodeTable[62] = 43;
		encodeTable[63] = 47;
	}

	protected static boolean isWhitespace(char c) {
		return ((c == ' ') || (c == '\r') || (c == '\n') || (c == '\t'));
	}

	protected static boolean isPadding(char c) {
		return (c == '=');
	}

	protected static boolean isBase64Char(char c) {
		// The c < 128 test runs first, so a non-ASCII char never indexes past decodeTable's 128
		// entries.
		return ((c < 128) && (decodeTable[c] != -1));
	}

	public static String encode(byte[] arrayOctet) {
		String encodedString;
		if (arrayOctet == null) {
			encodedString = null;
		} else {
			int lengthDataBits = arrayOctet.length * 8;
			if (lengthDataBits == 0) {
				encodedString = "";
			} else {
				byte b2;
				byte b3;
				byte b4;
				int k = 0;
				// Input splits into whole 3-byte groups plus a remainder of 0, 8 or 16 bits, and a
				// nonzero remainder adds one padded quartet; e.g. 4 bytes = 32 bits gives 1
				// triplet, 8 leftover bits and 8 output chars.
				int fewerThan24bits = lengthDataBits % 24;
				int numberTriplets = lengthDataBits / 24;
				int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
				char[] encodedData = new char[numberQuartet * 4];
				int finalTriplet = 0;

				byte buffer;
				int i;
				byte dataIndex;
				for (i = 0; i < numberTriplets; ++i) {
					b2 = arrayOctet[finalTriplet++];
					b3 = arrayOctet[finalTriplet++];
					b4 = arrayOctet[finalTriplet++];
					byte lowNibble = (byte) (b3 & 15);
					byte lowBits = (byte) (b2 & 3);
					// Java's >> copies the sign bit, so for a negative byte the XOR with 192
					// clears the two copied bits and gives the unsigned shift; e.g. 0xFF becomes
					// 63. The next two lines do the same with 240 and 252 for 4- and 6-bit shifts.
					dataIndex = (b2 & -128) == 0 ? (byte) (b2 >> 2) : (byte) (b2 >> 2 ^ 192);
					buffer = (b3 & -128) == 0 ? (byte) (b3 >> 4) : (byte) (b3 >> 4 ^ 240);
					byte highBits = (b4 & -128) == 0 ? (byte) (b4 >> 6) : (byte) (b4 >> 6 ^ 252);
					// Worked example for "Man" (77, 97, 110): 77>>2 = 19 gives 'T', (77&3)<<4 |
					// 97>>4 = 16|6 = 22 gives 'W', (97&15)<<2 | 110>>6 = 4|1 = 5 gives 'F', and
					// 110&63 = 46 gives 'u', so the output is "TWFu".
					encodedData[(k++)] = encodeTable[dataIndex];
					encodedData[(k++)] = encodeTable[(buffer | lowBits << 4)];
					encodedData[(k++)] = encodeTable[(highBits | lowNibble << 2)];
					encodedData[(k++)] = encodeTable[(b4 & 63)];
				}

				// One leftover byte yields two characters and two '=' (code 61); e.g. "M" (77)
				// gives indexes 19 and 16, so "TQ==".
				if (fewerThan24bits == 8) {
					buffer = arrayOctet[finalTriplet];
					byte lowBits = (byte) (buffer & 3);
					dataIndex = (buffer & -128) == 0 ? (byte) (buffer >> 2) : (byte) (buffer >> 2 ^ 192);
					encodedData[(k++)] = encodeTable[dataIndex];
					encodedData[(k++)] = encodeTable[lowBits << 4];
					encodedData[(k++)] = 61;
					encodedData[(k++)] = 61;
				} else if (fewerThan24bits == 16) {
					buffer = arrayOctet[finalTriplet];
					byte nextByte = arrayOctet[(finalTriplet + 1)];
					byte b1 = (byte) (nextByte & 15);
					b2 = (byte) (buffer & 3);
					b3 = (buffer & -128) == 0 ? (byte) (buffer >> 2) : (byte) (buffer >> 2 ^ 192);
					b4 = (nextByte & -128) == 0 ? (byte) (nextByte >> 4) : (byte) (nextByte >> 4 ^ 240);
					encodedData[(k++)] = encodeTable[b3];
					encodedData[(k++)] = encodeTable[(b4 | b2 << 4)];
					encodedData[(k++)] = encodeTable[b1 << 2];
					encodedData[(k++)] = 61;
				}

				encodedString = new String(encodedData);
			}
		}

		return encodedString;
	}

	public static byte[] decode(String encodedString) {
		byte[] decodedData = (byte[]) null;
		if (encodedString != null) {
			char[] encodedData = encodedString.toCharArray();

			int lengthDecodeData;
			// removeWhitespace compacts the array and returns how many chars it kept; when that
			// count is not a multiple of 4 the loop body returns null at once, so the loop never
			// repeats.
			for (lengthDecodeData = removeWhitespace(encodedData); lengthDecodeData % 4 != 0; lengthDecodeData = removeWhitespace(encodedData)) {
				return decodedData;
			}

			int numberQuadruple = lengthDecodeData / 4;
			// Empty or all-whitespace input decodes to an empty array, not null.
			if (numberQuadruple == 0) {
				decodedData = new byte[0];
			} else {
				// Sized for full quads; the final quad's padding decides whether this buffer is
				// the result or is copied into a shorter array.
				byte[] decodedBuffer = new byte[numberQuadruple * 3];
				int encodedIndex = 0;
				int dataIndex = 0;

				// Every quad but the last must hold four alphabet chars; a '=' here fails
				// isBase64Char and decode returns null.
				for (int quadIndex = 0; quadIndex < numberQuadruple - 1; ++quadIndex) {
					char c1;
					if (!isBase64Char(c1 = encodedData[(encodedIndex++)])) {
						return decodedData;
					}

					char c2;
					if (!isBase64Char(c2 = encodedData[(encodedIndex++)])) {
						return decodedData;
					}

					char c3;
					if (!isBase64Char(c3 = encodedData[(encodedIndex++)])) {
						return decodedData;
					}

					char c4;
					if (!isBase64Char(c4 = encodedData[(encodedIndex++)])) {
						return decodedData;
					}

					byte b1 = decodeTable[c1];
					byte b2 = decodeTable[c2];
					byte b3 = decodeTable[c3];
					byte b4 = decodeTable[c4];
					// Each quad packs four 6-bit values into three bytes as 6+2, 4+4 and 2+6 bits;
					// the byte casts drop any bits shifted past the low 8.
					decodedBuffer[(dataIndex++)] = (byte) (b1 << 2 | b2 >> 4);
					decodedBuffer[(dataIndex++)] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
					decodedBuffer[(dataIndex++)] = (byte) (b3 << 6 | b4);
				}

				// The last quad's first two chars must be alphabet chars; its last two may be data
				// or padding.
				char c1;
				if (!isBase64Char(c1 = encodedData[(encodedIndex++)])) {
					return decodedData;
				}

				char c2;
				if (!isBase64Char(c2 = encodedData[(encodedIndex++)])) {
					return decodedData;
				}

				byte b1 = decodeTable[c1];
				byte b2 = decodeTable[c2];
				char c3 = encodedData[(encodedIndex++)];
				char c4 = encodedData[(encodedIndex++)];
				if (isBase64Char(c3) && isBase64Char(c4)) {
					byte b3 = decodeTable[c3];
					byte b4 = decodeTable[c4];
					decodedBuffer[(dataIndex++)] = (byte) (b1 << 2 | b2 >> 4);
					decodedBuffer[(dataIndex++)] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
					decodedBuffer[(dataIndex++)] = (byte) (b3 << 6 | b4);
					decodedData = decodedBuffer;
				} else if (isPadding(c3) && isPadding(c4)) {
					if ((b2 & 15) == 0) {
						decodedData = new byte[3 * (numberQuadruple - 1) + 1];
						System.arraycopy(decodedBuffer, 0, decodedData, 0, 3 * (numberQuadruple - 1));
						decodedData[dataIndex] = (byte) (b1 << 2 | b2 >> 4);
					}
				} else if (!isPadding(c3) && isPadding(c4)) {
					byte b3 = decodeTable[c3];
					if ((b3 & 3) == 0) {
						decodedData = new byte[3 * (numberQuadruple - 1) + 2];
						System.arraycopy(decodedBuffer, 0, decodedData, 0, 3 * (numberQuadruple - 1));
						decodedData[(dataIndex++)] = (byte) (b1 << 2 | b2 >> 4);
						decodedData[dataIndex] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
					}
				}
			}
		}

		return decodedData;
	}

	protected static int removeWhitespace(char[] data) {
		// A null array gives 0.
		int newSize = 0;
		if (data != null) {
			char[] source = data;
			int length = data.length;

			for (int index = 0; index < length; ++index) {
				char value = source[index];
				if (!isWhitespace(value)) {
					// Writes into the same array it reads; the write index never passes the read
					// index, so no unread char is overwritten, and chars after newSize are stale
					// and ignored by decode.
					data[(newSize++)] = value;
				}
			}
		}

		return newSize;
	}

}
