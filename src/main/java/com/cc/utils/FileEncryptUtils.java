package com.cc.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * The "timi" file format of the settings file, the asset packs and encrypted mods: the content,
 * each byte XORed with the trailer's bytes in turn, followed by the trailer itself.
 */
public class FileEncryptUtils {

	/** Encrypts the file in place and appends key as its trailer. */
	public static void encrypt(String path, String key) throws Exception {
		byte[] data = Files.readAllBytes(new File(path).toPath());
		byte[] trailer = key.getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(xor(data, data.length, trailer));
			out.write(trailer);
		} finally {
			out.close();
		}
	}

	/** Writes the plain content of src to dst; the last n bytes of src are the trailer. */
	public static void decrypt(String src, String dst, int n) throws Exception {
		byte[] data = Files.readAllBytes(new File(src).toPath());
		byte[] trailer = new byte[n];
		System.arraycopy(data, data.length - n, trailer, 0, n);
		FileOutputStream out = new FileOutputStream(dst);
		try {
			out.write(xor(data, data.length - n, trailer));
		} finally {
			out.close();
		}
	}

	/** The last n bytes as text, or null when the file can't be read or is shorter. */
	public static String readFileLastByte(String path, int n) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				if (file.length() < n)
					return null;
				byte[] trailer = new byte[n];
				file.seek(file.length() - n);
				file.readFully(trailer);
				return new String(trailer, "UTF-8");
			} finally {
				file.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] xor(byte[] data, int length, byte[] key) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++)
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		return result;
	}
}
