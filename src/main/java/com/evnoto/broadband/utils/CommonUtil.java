/*
 * Static helpers that produce an MD5 hex digest and match phone numbers and passwords against
 * fixed regular expressions.
 */
package com.evnoto.broadband.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * md5加密，返回32位小写十六进制
     */
    public static String md5(String string) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking the byte gives a value from 0 to 255, and %02x pads it to two digits.
                // For example, 10 becomes 0a and -1 becomes ff, so 16 bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, in which case the caller gets an empty string.
        return "";
    }

    /**
     * 校验手机号：1开头，第二位3~9，共11位
     */
    public static boolean checkPhoneNumber(String phone) {
        return Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 校验密码：8~16位字母和数字的组合（必须同时含字母和数字）
     */
    public static boolean isPasswordValid(String password) {
        // The lookaheads need at least one digit and one letter, so 12345678 fails while abc12345
        // passes.
        return Pattern.matches("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{8,16}$", password);
    }
}
