/*
 * Computes MD5 or SHA1 digests over a byte range or a UTF-8 string, returning raw bytes or a
 * lowercase hex string. Every public method goes through DIGEST, which checks the range with
 * checkInputs and then runs java.security.MessageDigest. The hex forms pass those bytes through
 * toHexString. Failures come back as null instead of an exception: empty input, an invalid range
 * or an unknown algorithm. That null passes straight through the hex conversion.
 */
package com.solnelio.gamesdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 信息摘要帮助类
 */
public class MessageDigestHelper {
    // 16进制字符表
    private static final char[] HEX_CHARS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    // MD5类型
    private static final String HASH_TYPE_MD5 = "MD5";

    // SHA1类型
    private static final String HASH_TYPE_SHA1 = "SHA1";

    /**
     * byte数组转16进制字符串
     */
    private static String toHexString(byte[] input) {
        // rst stays null for null or empty input, which is how a failed digest becomes a null hex
        // string.
        String rst = null;

        if ((input != null) && (input.length > 0)) {
            final int len = input.length;

            StringBuilder sb = new StringBuilder(len * 2);
            for (int i = 0; i < len; i++) {
                // The byte is sign-extended to an int, but the masks keep only its low eight bits.
                // For 0xAB, temp is -85: (temp & 0xf0) >>> 4 gives 10 ('a') and temp & 0x0f gives
                // 11 ('b'), so the output is "ab".
                int temp = input[i];

                sb.append(HEX_CHARS[(temp & 0xf0) >>> 4]);
                sb.append(HEX_CHARS[(temp & 0x0f)]);
            }

            rst = sb.toString();
        }

        return rst;
    }

    /**
     * 检查indata、offset、len合法性
     */
    public static boolean checkInputs(byte[] input, int offset, int len) {
        // A zero or negative length is rejected here, so an empty range never reaches
        // MessageDigest.
        if ((input == null) || (offset < 0) || (len <= 0)) {
            return false;
        }

        // 检查input的数据length合法性
        int input_len = input.length;
        if (input_len <= 0) {
            return false;
        }

        // offset不要超过长度
        final int last_index = input_len - 1;
        // The whole range must lie inside the array. With 10 bytes, offset 8 and len 2 end at
        // index 9 and pass, while len 3 ends at index 10 and is rejected.
        if (offset > last_index) {
            return false;
        }

        // offset + len - 1不要超过长度
        return (offset + len - 1) <= last_index;
    }

    /**
     * 信息摘要
     *
     * @param input    输入数据
     * @param offset   计算摘要的数据起始偏移位置
     * @param len      计算摘要的数据长度
     * @param hashType 摘要类型："MD5"，"SHA1"，......
     * @return 摘要结果，失败返回null
     */
    private static byte[] DIGEST(byte[] input, int offset, int len, String hashType) {
        boolean isValid = checkInputs(input, offset, len);
        if (!isValid) {
            return null;
        }

        byte[] rst = null;
        try {
            // If the algorithm name is unknown, getInstance throws; the catch below leaves rst
            // null.
            MessageDigest md = MessageDigest.getInstance(hashType);
            md.update(input, offset, len);

            rst = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * 计算MD5摘要
     *
     * @return MD5摘要结果，失败返回null
     */
    public static byte[] MD5_DIGEST(byte[] input, int offset, int len) {
        return DIGEST(input, offset, len, HASH_TYPE_MD5);
    }

    /**
     * 计算MD5摘要(16进制字符串格式)
     *
     * @return MD5摘要结果(16进制字符串格式)，失败返回null
     */
    public static String MD5_DIGEST_HEX(byte[] input, int offset, int len) {
        return toHexString(MD5_DIGEST(input, offset, len));
    }

    /**
     * 计算MD5摘要(16进制字符串格式)
     *
     * @return MD5摘要结果(16进制字符串格式)，失败返回null
     */
    public static String MD5_DIGEST_HEX(String input) {
        // Null and empty strings return null without any hashing, in line with checkInputs
        // rejecting a zero length.
        if (input == null || "".equals(input)) {
            return null;
        }

        byte[] data = null;
        try {
            // The text is hashed as UTF-8 bytes, so a given string gives the same digest whatever
            // the platform's default charset.
            data = input.getBytes("utf-8");
            return MD5_DIGEST_HEX(data, 0, data.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 计算SHA1摘要
     *
     * @return SHA1摘要结果，失败返回null
     */
    public static byte[] SHA1_DIGEST(byte[] input, int offset, int len) {
        return DIGEST(input, offset, len, HASH_TYPE_SHA1);
    }

    /**
     * 计算SHA1摘要(16进制字符串格式)
     *
     * @return SHA1摘要结果(16进制字符串格式)，失败返回null
     */
    public static String SHA1_DIGEST_HEX(byte[] input, int offset, int len) {
        return toHexString(SHA1_DIGEST(input, offset, len));
    }

    /**
     * 计算SHA1摘要(16进制字符串格式)
     *
     * @return SHA1摘要结果(16进制字符串格式)，失败返回null
     */
    public static String SHA1_DIGEST_HEX(String input) {
        // This follows the MD5 string form: null or empty input, or any exception, gives null.
        if (input == null || "".equals(input)) {
            return null;
        }

        try {
            byte[] data = input.getBytes("utf-8");
            return SHA1_DIGEST_HEX(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
