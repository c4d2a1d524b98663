package com.evrovan.map.loc;

/**
 * Base64 (standard alphabet, no padding) into a buffer the caller sizes.
 */
final class Base64Encoder {
	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	public byte[] buffer;

	Base64Encoder(byte[] buffer) {
		this.buffer = buffer;
	}

	void encode(byte[] data, int off, int len) {
		int o = 0;
		for (int i = off; i < off + len; i += 3) {
			int remaining = off + len - i;
			int bits = (data[i] & 0xff) << 16;
			if (remaining > 1) {
				bits |= (data[i + 1] & 0xff) << 8;
			}
			if (remaining > 2) {
				bits |= data[i + 2] & 0xff;
			}
			int chars = remaining >= 3 ? 4 : remaining + 1;
			for (int c = 0; c < chars; c++) {
				buffer[o++] = ALPHABET[(bits >> (18 - 6 * c)) & 0x3f];
			}
		}
	}
}
