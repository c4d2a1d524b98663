/*
 * Serializes a LocRequest into the binary packet sent to the location service and returns it
 * Base64-encoded. encode builds an 8-byte header of four fixed bytes plus a 32-bit timestamp, then
 * a body of tagged sections; each section is a tag byte, a count byte and its entries, and a
 * section with nothing to send is left out. The body is zero-padded to a multiple of 16 bytes and
 * passed with the header to EncodeUtil.encode, and the plain header is put in front of that
 * result. Every integer is big-endian, and any failure makes encode return null.
 */
package com.evrovan.map.loc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

final class RequestBuilder {

    private LocRequest request;
    /**
     * -1 means unset; encode fills it once from LocationUtils.currentTime and keeps it, so every
     * age in one packet and in later calls is measured from the same instant.
     */
    private long timestamp;
    private static final byte[] EMPTY_BYTES = new byte[0];

    public RequestBuilder(LocRequest request) {
        this.timestamp = -1L;
        this.request = request;
    }

    public final String encode() {
        this.timestamp = this.timestamp != -1L ? this.timestamp : LocationUtils.currentTime();
        ByteArrayOutputStream header = new ByteArrayOutputStream(8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        try {
            header.write(83);
            header.write(71);
            header.write(2);
            header.write(0);
            // The cast keeps only the low 32 bits of the time value.
            writeInt32(header, (int)this.timestamp);
            // The body always starts with two zero bytes.
            writeInt16(body, 0);
            // Identifier section, tag 1: each present field is written as tag, length and bytes,
            // and idCount becomes the section's count byte. Tags 4 and 5 are always passed null,
            // so they never appear.
            ByteArrayOutputStream idSection = new ByteArrayOutputStream();
            int idCount = 0;
            if (writeBytesField(idSection, this.request.primaryId, 3)) {
                ++idCount;
            }

            if (writeBytesField(idSection, (byte[])null, 4)) {
                ++idCount;
            }

            if (writeBytesField(idSection, (byte[])null, 5)) {
                ++idCount;
            }

            if (writeBytesField(idSection, this.request.secondaryId, 6)) {
                ++idCount;
            }

            if (writeBytesField(idSection, this.request.tertiaryId, 7)) {
                ++idCount;
            }

            if (writeBytesField(idSection, this.request.extraId, 9)) {
                ++idCount;
            }

            // The whole section is left out when no identifier is present.
            if (idCount != 0) {
                body.write(1);
                body.write(idCount);
                body.write(idSection.toByteArray(), 0, idSection.size());
            }

            // Option section, tag 2, is always written: entry 3 carries the version and entry 4 is
            // 1 only when flag equals 1. Its count therefore starts at 2 and grows when a key or
            // payload is present.
            ByteArrayOutputStream optionSection = new ByteArrayOutputStream();
            optionSection.write(3);
            optionSection.write(this.request.version & 255);
            optionSection.write(4);
            optionSection.write(this.request.flag == 1?1:0);
            int optionCount = 2;
            if (writeBytesField(optionSection, this.request.getKey(), 6)) {
                ++optionCount;
            }

            if (writeBytesField(optionSection, this.request.payload, 9)) {
                ++optionCount;
            }

            body.write(2);
            body.write(optionCount);
            body.write(optionSection.toByteArray(), 0, optionSection.size());
            // Sections 3, 4, 5 and 10 follow in this order, and each writer emits nothing when it
            // has no data.
            this.writeWifiList(body);
            this.writeCellList(body);
            this.writeFixAndCells(body);
            this.writeTrackData(body);
            boolean hasPrimary = this.request.primaryCell != null;
            boolean hasSecondary = this.request.secondaryCell != null;
            // Section 7 holds up to two location samples. When both exist, the primary's tag gets
            // the high bit (1 | 128 = 129); a lone primary is written with tag 1, and the
            // secondary is always written with tag 2.
            if (hasPrimary || hasSecondary) {
                int cellCount = (hasPrimary?1:0) + (hasSecondary?1:0);
                body.write(7);
                int tag;
                if (hasPrimary) {
                    tag = 1;
                    if (1 < cellCount) {
                        tag |= 128;
                    }

                    body.write(tag);
                    this.writeCellTower(body, this.request.primaryCell);
                }

                if (hasSecondary) {
                    body.write(2);
                    this.writeCellTower(body, this.request.secondaryCell);
                }
            }

            // Key section, tag 8, is built like the identifier section; entry 4 is never written.
            ByteArrayOutputStream keySection = new ByteArrayOutputStream();
            int keyCount = 0;
            if (writeBytesField(keySection, this.request.jsonKey, 3)) {
                ++keyCount;
            }

            if (writeBytesField(keySection, (byte[])null, 4)) {
                ++keyCount;
            }

            if (writeBytesField(keySection, this.request.extraKeyA, 5)) {
                ++keyCount;
            }

            if (writeBytesField(keySection, this.request.extraKeyB, 6)) {
                ++keyCount;
            }

            if (keyCount != 0) {
                body.write(8);
                body.write(keyCount);
                body.write(keySection.toByteArray(), 0, keySection.size());
            }

            // Mode section, tag 9, is always written: entry 3 is fixed at 1, and entry 4 carries
            // the mode only when it is nonzero.
            ByteArrayOutputStream modeSection = new ByteArrayOutputStream();
            modeSection.write(3);
            modeSection.write(1);
            int modeCount = 1;
            if (this.request.mode != 0) {
                ++modeCount;
                modeSection.write(4);
                modeSection.write(this.request.mode);
            }

            body.write(9);
            body.write(modeCount);
            body.write(modeSection.toByteArray(), 0, modeSection.size());
            // Pads with zero bytes up to the next multiple of 16, reusing size as the loop
            // counter. For example, a 37-byte body has remainder 5 and gets 11 bytes, reaching 48.
            int size = body.size();
            int remainder = size % 16;
            if (remainder != 0) {
                for(size = 0; size < 16 - remainder; ++size) {
                    body.write(0);
                }
            }

            byte[] headerBytes = header.toByteArray();
            byte[] bodyBytes = body.toByteArray();
            // When EncodeUtil.encode fails, encryptPayload returns null and encode returns null
            // too.
            byte[] encrypted = encryptPayload(headerBytes, bodyBytes);
            if (encrypted == null) {
                return null;
            }

            // The packet is the unencrypted header followed by the encrypted body.
            byte[] packet = new byte[headerBytes.length + encrypted.length];
            System.arraycopy(headerBytes, 0, packet, 0, headerBytes.length);
            System.arraycopy(encrypted, 0, packet, headerBytes.length, encrypted.length);
            return HttpUtils.base64Encode(packet, 0, packet.length);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(header);
            closeQuietly(body);
        }
    }

    private static void closeQuietly(ByteArrayOutputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Section 3 treats each element of getWifiList as a GsmCell and writes its lac, cid and age.
     * The age is the timestamp minus gainTime, capped at Integer.MAX_VALUE. At most 127 entries
     * are written, so the count fits in one byte.
     */
    private void writeWifiList(ByteArrayOutputStream stream) {
        List cells = this.request.getWifiList(false);
        if (cells != null && cells.size() != 0) {
            int count = Math.min(cells.size(), 127);
            stream.write(3);
            stream.write(count);

            for(int i = 0; i < count; ++i) {
                GsmCell cell = (GsmCell)cells.get(i);
                writeInt32(stream, cell.lac);
                writeInt32(stream, cell.cid);
                writeInt32(stream, (int)Math.min(this.timestamp - cell.gainTime, 2147483647L));
            }

        }
    }

    /**
     * Section 4 treats each element of getCellList as a CdmaCell and writes six 32-bit values,
     * ending with the same capped age. It is also limited to 127 entries.
     */
    private void writeCellList(ByteArrayOutputStream stream) {
        List cells = this.request.getCellList(false);
        if (cells != null && cells.size() != 0) {
            int count = Math.min(cells.size(), 127);
            stream.write(4);
            stream.write(count);

            for(int i = 0; i < count; ++i) {
                CdmaCell cell = (CdmaCell)cells.get(i);
                writeInt32(stream, cell.networkId);
                writeInt32(stream, cell.systemId);
                writeInt32(stream, cell.baseStationId);
                writeInt32(stream, cell.longitude);
                writeInt32(stream, cell.latitude);
                writeInt32(stream, (int)Math.min(this.timestamp - cell.gainTime, 2147483647L));
            }

        }
    }

    private void writeFixAndCells(ByteArrayOutputStream stream) {
        WifiNetwork fix = this.request.getFix();
        List items = this.request.getLocItems();
        // The connected network counts only when its bssid is neither -1 nor 0 and its level is
        // not -200.
        boolean hasFix = fix != null && fix.bssid != -1L && fix.bssid != 0L && fix.level != -200;
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = Math.min(items.size(), 127);
        }

        // The count byte holds the item count in its low 7 bits and sets bit 7 when the connected
        // network is written first; for example, 3 items plus a network gives 3 | 128 = 131. The
        // section is written only if at least one of the two is present.
        if (count != 0 || hasFix) {
            stream.write(5);
            stream.write(count & 127 | (hasFix?128:0));
            if (hasFix) {
                writeFix(stream, fix);
            }

            for(int i = 0; i < count; ++i) {
                WifiNetwork item = (WifiNetwork)items.get(i);
                writeFix(stream, item);
            }

        }
    }

    /**
     * Section 10: each nonempty bucket's type is taken from element 0 of its first sample. Types 1
     * and 4 write two 16-bit values from that first sample, a sample count, then two 32-bit values
     * and two bytes per sample. Types 2 and 5 write the same header but only one 32-bit value per
     * sample, and type 3 has no shared values and writes three 32-bit values per sample. Buckets
     * of any other type are skipped and not counted.
     */
    private void writeTrackData(ByteArrayOutputStream stream) {
        CellSampleStore store = this.request.getTrackData();
        if (store != null && !store.isEmpty()) {
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            int bucketCount = 0;

            for (List bucket : (Collection<List>) store.getBuckets()) {
                if (bucket != null && !bucket.isEmpty()) {
                    int[] first = (int[])bucket.get(0);
                    switch(first[0]) {
                        case 1:
                            section.write(1);
                            writeInt16(section, first[3]);
                            writeInt16(section, first[4]);
                            // write(int) keeps only the low 8 bits, so this byte is the bucket
                            // size modulo 256.
                            section.write(bucket.size());

                            for (int[] sample : (List<int[]>) bucket) {
                                writeInt32(section, sample[5]);
                                writeInt32(section, sample[6]);
                                section.write(sample[1]);
                                section.write(sample[2]);
                            }
                            ++bucketCount;
                            break;
                        case 2:
                            section.write(2);
                            writeInt16(section, first[3]);
                            writeInt16(section, first[4]);
                            section.write(bucket.size());

                            for (int[] sample : (List<int[]>) bucket) {
                                writeInt32(section, sample[5]);
                                section.write(sample[1]);
                                section.write(sample[2]);
                            }
                            ++bucketCount;
                            break;
                        case 3:
                            section.write(3);
                            section.write(bucket.size());

                            for (int[] sample : (List<int[]>) bucket) {
                                writeInt32(section, sample[3]);
                                writeInt32(section, sample[4]);
                                writeInt32(section, sample[5]);
                                section.write(sample[1]);
                                section.write(sample[2]);
                            }
                            ++bucketCount;
                            break;
                        case 4:
                            section.write(4);
                            writeInt16(section, first[3]);
                            writeInt16(section, first[4]);
                            section.write(bucket.size());

                            for (int[] sample : (List<int[]>) bucket) {
                                writeInt32(section, sample[5]);
                                writeInt32(section, sample[6]);
                                section.write(sample[1]);
                                section.write(sample[2]);
                            }
                            ++bucketCount;
                            break;
                        case 5:
                            section.write(5);
                            writeInt16(section, first[3]);
                            writeInt16(section, first[4]);
                            section.write(bucket.size());

                            for (int[] sample : (List<int[]>) bucket) {
                                writeInt32(section, sample[5]);
                                section.write(sample[1]);
                                section.write(sample[2]);
                            }
                            ++bucketCount;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The section is left out when no bucket had a known type.
            if (bucketCount != 0) {
                stream.write(10);
                stream.write(bucketCount);
                stream.write(section.toByteArray(), 0, section.size());
            }

        }
    }

    private void writeCellTower(ByteArrayOutputStream stream, LocationSample sample) {
        // The age is capped at 65535 but still written as 32 bits; for example, a sample 70000
        // units older than the timestamp is written as 65535.
        int age = (int)Math.min(this.timestamp - sample.time, 65535L);
        writeInt32(stream, sample.latitudeE6);
        writeInt32(stream, sample.longitudeE6);
        writeInt32(stream, sample.accuracy);
        writeInt32(stream, age);
    }

    private static void writeFix(ByteArrayOutputStream stream, WifiNetwork network) {
        byte[] ssid = network.getSsidBytes();
        if (ssid == null) {
            ssid = EMPTY_BYTES;
        }

        // The SSID is length-prefixed and cut to 64 bytes, and a null SSID becomes a zero-length
        // entry.
        int length = Math.min(ssid.length, 64);
        stream.write(length);
        stream.write(ssid, 0, length);
        // Writes the low 48 bits of bssid as six bytes, most significant first.
        stream.write((byte)((int)(network.bssid >> 40)));
        stream.write((byte)((int)(network.bssid >> 32)));
        stream.write((byte)((int)(network.bssid >> 24)));
        stream.write((byte)((int)(network.bssid >> 16)));
        stream.write((byte)((int)(network.bssid >> 8)));
        stream.write((byte)((int)(network.bssid)));
        writeInt32(stream, network.level);
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of each shifted value, so 0x01020304
     * is written as 01 02 03 04.
     */
    private static void writeInt32(ByteArrayOutputStream stream, int value) {
        stream.write(value >> 24);
        stream.write(value >> 16);
        stream.write(value >> 8);
        stream.write(value);
    }

    private static void writeInt16(ByteArrayOutputStream stream, int value) {
        stream.write(value >> 8);
        stream.write(value);
    }

    /**
     * Writes a tag, a length byte and at most 64 data bytes, then returns true so callers can
     * count entries. A null array writes nothing and returns false, while an empty array is still
     * written with length 0.
     */
    private static boolean writeBytesField(ByteArrayOutputStream stream, byte[] data, int tag) {
        if (data != null && data.length >= 0) {
            stream.write(tag);
            int length = Math.min(data.length, 64);
            stream.write(length);
            stream.write(data, 0, length);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any throwable from EncodeUtil.encode, errors included, becomes a null result.
     */
    private static byte[] encryptPayload(byte[] header, byte[] body) {
        byte[] encrypted = null;

        try {
            encrypted = EncodeUtil.encode(header, body);
        } catch (Throwable e) {
        }

        return encrypted;
    }

}
