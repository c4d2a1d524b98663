/*
 * Package-private contract pairing an encode and a decode transform from string to string.
 */
package com.evrovan.toptennews.utils.defake;

interface TextCodec {
	String encode(String text);
	String decode(String text);
}
