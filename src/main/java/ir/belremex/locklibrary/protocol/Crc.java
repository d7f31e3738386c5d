/*
 * Computes a reflected CRC-16 over a byte range, starting from 0xFFFF with polynomial 0xA001; a
 * non-positive count returns 0.
 */
package ir.belremex.locklibrary.protocol;

public class Crc {
	/**
	 * CRC-16校验
	 */

	static int CRC_16(byte[] input, int offset, int count) {
		int crc = 0;
		int i;
		int j;
		if (count > 0) {
			crc = 0xffff;
			for (i = 0; i <= (count - 1); i++) {
				crc = (crc ^ (input[offset + i]) & 0xff);

				for (j = 0; j <= 7; j++) {
					if ((crc & 0x01) != 0) {
						crc = (crc >> 1) ^ 0xa001;
					} else {
						crc = crc >> 1;
					}
				}
			}
		}
		return crc;
	}


}
