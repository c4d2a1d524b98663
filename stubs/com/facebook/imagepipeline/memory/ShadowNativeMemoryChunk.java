// Stands in for the native library "imagepipeline" behind Fresco's NativeMemoryChunk, which can't
// be had under Robolectric: each allocation is a Java byte block, and an address is the block's
// number in the high 32 bits and the offset within it in the low 32 bits, so the copies the chunk
// asks for read and write the real bytes.
package com.facebook.imagepipeline.memory;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> blocks = new HashMap<>();
    private static long nextBlock = 1;

    /** The real class loads the native library here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long block = nextBlock++;
        blocks.put(block, new byte[size]);
        return block << 32;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        blocks.remove(address >>> 32);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(block(address), (int) address, array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, block(address), (int) address, count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long to, long from, int count) {
        System.arraycopy(block(from), (int) from, block(to), (int) to, count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        return block(address)[(int) address];
    }

    private static byte[] block(long address) {
        byte[] block = blocks.get(address >>> 32);
        if (block == null) {
            throw new IllegalStateException("no memory at " + Long.toHexString(address));
        }
        return block;
    }
}
