/*
 * Computes MD5 digests as lowercase hex, either of a string through a reusable instance or of a
 * file through static methods. The instance methods share one MessageDigest and one buffer, so
 * each call clears the buffer first. The file path reads in 1024-byte chunks and returns null on
 * any failure.
 */
package com.health.client.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提供字符串与文件的MD5摘要计算
 */
public class MD5Digest {
	/**
	 * One per instance; digest() resets it after each call, so it can be reused.
	 */
	private MessageDigest __md5 = null;
	private StringBuffer __digestBuffer = null;

	public MD5Digest() throws NoSuchAlgorithmException {
		__md5 = MessageDigest.getInstance("MD5");
		__digestBuffer = new StringBuffer();
	}

	/**
	 * Null or empty input gives "" rather than a hash; text is encoded with the platform default
	 * charset.
	 */
	public String md5crypt(String aStr) {
		String mStr;
		if (TextUtils.isEmpty(aStr)) {
			mStr = "";
		} else {
			__digestBuffer.setLength(0);
			byte[] mBytes = __md5.digest(aStr.getBytes());
			int len = mBytes.length;
			for (int i = 0; i < len; i++) {
				__digestBuffer.append(toHex(mBytes[i]));
			}
			mStr = __digestBuffer.toString();
		}

		return mStr;
	}

	public String toHex(byte bte) {
		String UUID = "0123456789abcdef";
		// For byte 0xAB (-85), & 0xf0 gives 0xa0, and >> 4 gives 10, which is 'a'; & 0x0f gives
		// 11, which is 'b', so the result is "ab".
		char ch1 = UUID.charAt((bte & 0xf0) >> 4);
		char ch2 = UUID.charAt(bte & 0x0f);

		char[] mm = new char[2];
		mm[0] = ch1;
		mm[1] = ch2;
		String mStr = new String(mm);

		return mStr;
	}
	
	
	public static String getFileMD5(String filepath) {
        File file = new File(filepath);
        return getFileMD5(file);
    }

    public static String getFileMD5(File file) {
        // Missing paths and directories yield null, not a digest.
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read returns -1 at end of file; only len bytes of each chunk are fed to the digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 获取文件校验值
        byte[] bufDig = digest.digest();
        StringBuffer buf = new StringBuffer();
        for(byte temp : bufDig){
            buf.append(toFullHex(temp));
        }
        String checkCode = buf.toString();
        return checkCode;
    }

    private static String toFullHex(byte data){
        int val = data & 0xFF;
        // Pads to two digits, e.g. 10 becomes "0a", so every byte takes exactly two characters.
        String sVal = val<16 ? ("0" + Integer.toHexString(val)) : Integer.toHexString(val);
        return sVal;
    }
}
