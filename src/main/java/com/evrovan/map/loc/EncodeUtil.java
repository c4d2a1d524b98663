/*
 * Loads a native library on class load, only printing a load failure, and exposes its byte-array
 * encode function.
 */
package com.evrovan.map.loc;

class EncodeUtil {
	static {
		try {
			System.loadLibrary("sogouenc");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public static native byte[] encode(byte[] input,byte[] key);
}
