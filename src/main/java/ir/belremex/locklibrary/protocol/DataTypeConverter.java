/*
 * Static helpers that write and read 32-bit and 16-bit integers and hex strings at an offset in a
 * byte array. Only Java's own bounds checks apply, so an offset too close to the end throws
 * ArrayIndexOutOfBoundsException.
 */
package ir.belremex.locklibrary.protocol;

/**
 * Byte packing of the lock frames, big-endian throughout.
 */
public class DataTypeConverter {

    public static void intTobyteArray(int value, byte[] dest, int off) {
        for (int i = 0; i < 4; i++) {
            // Shifts of 24, 16, 8 and 0 put the high byte first, so 0x12345678 is written as 12 34
            // 56 78.
            dest[off + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    public static int byteArrayToInt(byte[] src, int off) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // & 0xFF stops sign extension; without it, byte 0x80 would OR in 0xFFFFFF80.
            value = (value << 8) | (src[off + i] & 0xFF);
        }
        return value;
    }

    public static void shortTobyteArray(short value, byte[] dest, int off) {
        dest[off] = (byte) (value >> 8);
        dest[off + 1] = (byte) value;
    }

    public static short byteArrayToShort(byte[] src, int off) {
        // The cast wraps, so bytes FF FE read back as -2.
        return (short) (((src[off] & 0xFF) << 8) | (src[off + 1] & 0xFF));
    }

    /** Packs two hex digits per byte from off on: "0123" gives 0x01 0x23. */
    public static void string_to_hex(String value, byte[] dest, int off) {
        // With an odd length, the last digit has no partner and is skipped.
        for (int i = 0; i + 1 < value.length(); i += 2) {
            dest[off + i / 2] = (byte) ((Character.digit(value.charAt(i), 16) << 4)
                    | Character.digit(value.charAt(i + 1), 16));
        }
    }
}
