/*
 * Mixes four source bytes into four target bytes: it packs them into a 32-bit word in a fixed byte
 * order, adds and XORs fixed constants, exchanges fixed bit pairs, adds and XORs again, then
 * writes the word out high byte first. The two scramble methods run the same steps, one in long
 * and one in int arithmetic, and write the same bytes because only the low 32 bits reach the
 * output. ShiftLeft is a 32-bit rotate that neither method calls.
 */
package com.mimelor.itpms.utils;

public class Decrypt {
	/**
	 * Rotates the low 32 bits of dw left by ln and masks off everything above bit 31, so
	 * 0x80000001 rotated by 1 gives 0x00000003.
	 */
	public static long ShiftLeft(long dw, int ln )
	{
		return ((dw<<ln)|(dw>>>(32-ln))) & 0xffffffffL;
	}




	/**
	 * Both arrays need at least four elements, or an ArrayIndexOutOfBoundsException is thrown, and
	 * the return value is always 0.
	 */
	public static int Encrypt_4Byte_To_4Byte_Production(byte[] Source_Str, byte[] Target_Str) {
		long Source_A = 0;
		long Target_A = 0;

		// Bytes go in from high to low in the order 3, 1, 0, 2, so the input {01,02,03,04} packs
		// to 0x04020103.
		Source_A = (Source_Str[3] & 0xff) * 16777216 + (Source_Str[1] & 0xff) * 65536 + (Source_Str[0] & 0xff) * 256
				+ (Source_Str[2] & 0xff);

		Source_A = ((Source_A + 0x75363556) ^ 0x78684243);

		// swap pairs of bits, then keep the untouched bits as they are
		Target_A = 0;
		// Each pair of terms exchanges two bits. For example, bit 29 moves to bit 10 and bit 10
		// moves to bit 29.
		Target_A = Target_A | ((Source_A & 0x20000000) >> 19) | ((Source_A & 0x00000400) << 19)
				| ((Source_A & 0x04000000) >> 22)
				| ((Source_A & 0x00000010) << 22) | ((Source_A & 0x01000000) >> 2) | ((Source_A & 0x00400000) << 2)
				| ((Source_A & 0x00100000) >> 1)
				| ((Source_A & 0x00080000) << 1) | ((Source_A & 0x00020000) >> 6) | ((Source_A & 0x00000800) << 6)
				| ((Source_A & 0x00000200) >> 8)
				| ((Source_A & 0x00000020) << 8) | ((Source_A & 0x00040000) >> 6) | ((Source_A & 0x00001000) << 6)
				| ((Source_A & 0x00010000) >> 14)
				| ((Source_A & 0x00000004) << 14) | ((Source_A & 0x00004000) >> 8) | ((Source_A & 0x00000040) << 8);
		// Bits under this mask are ORed in at their own positions.
		Target_A = Target_A | (Source_A & 0xdaa0a1a9);


		Target_A = ((Target_A + 0x87975464) ^ 0x47875457);

		// The byte casts drop any bits above 31 that the long additions carried.
		Target_Str[0] = (byte) ((Target_A & 0xff000000) >> 24);
		Target_Str[1] = (byte) ((Target_A & 0xff0000) >> 16);
		Target_Str[2] = (byte) ((Target_A & 0xff00) >> 8);
		Target_Str[3] = (byte) (Target_A & 0xff);

		return 0;
	}

	/**
	 * Overflow in int wraps modulo 2^32 like the low word of the long version, and >>> avoids sign
	 * fill on negative values, so the output bytes match.
	 */
	public final static int fEncrypt_4Byte_To_4Byte_Production(byte[] Source_Str, byte[] Target_Str) {
		int Source_A = 0;
		int Target_A = 0;

		Source_A = (Source_Str[3] & 0xff) * 16777216 +
				(Source_Str[1] & 0xff) * 65536 +
				(Source_Str[0] & 0xff) * 256 +
				(Source_Str[2] & 0xff);
		Source_A = ((Source_A + 0x75363556 )
				^ 0x78684243 );

		// swap pairs of bits, then keep the untouched bits as they are
		Target_A = 0;
		Target_A = Target_A | ((Source_A & 0x20000000) >>> 19)
				| ((Source_A & 0x00000400) << 19)
				| ((Source_A & 0x04000000) >>> 22)
				| ((Source_A & 0x00000010) << 22)
				| ((Source_A & 0x01000000) >>> 2)
				| ((Source_A & 0x00400000) << 2)
				| ((Source_A & 0x00100000) >>> 1)
				| ((Source_A & 0x00080000) << 1)
				| ((Source_A & 0x00020000) >>> 6)
				| ((Source_A & 0x00000800) << 6)
				| ((Source_A & 0x00000200) >>> 8)
				| ((Source_A & 0x00000020) << 8)
				| ((Source_A & 0x00040000) >>> 6)
				| ((Source_A & 0x00001000) << 6)
				| ((Source_A & 0x00010000) >>> 14)
				| ((Source_A & 0x00000004) << 14)
				| ((Source_A & 0x00004000) >>> 8)
				| ((Source_A & 0x00000040) << 8);
		Target_A = Target_A | (Source_A & 0xdaa0a1a9);

		Target_A = ((Target_A + 0x87975464 )
				^ 0x47875457 );

		Target_Str[0] = (byte) ((Target_A & 0xff000000) >>> 24);
		Target_Str[1] = (byte) ((Target_A & 0xff0000) >>> 16);
		Target_Str[2] = (byte) ((Target_A & 0xff00) >>> 8);
		Target_Str[3] = (byte) (Target_A & 0xff);

		return 0;
	}
}
