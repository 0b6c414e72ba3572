package com.telvero.internal.widget;

import com.telvero.internal.Point;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a drawn pattern into the value stored in the settings: the SHA-1 of its cells in order
 * (one byte each, row * 3 + column), as lower-case hex. Null for a missing or empty pattern.
 */
public class PatternHasher {

    public static String patternToHash(java.util.List<Point> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            // Cells map to 0..8; e.g. (0,0),(1,0),(2,0),(2,1),(2,2) becomes bytes 0,3,6,7,8.
            cells[i] = (byte) (pattern.get(i).row * 3 + pattern.get(i).column);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(cells)) {
                // Masking with 0xff prints negative bytes as two digits, so the result is always
                // 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
