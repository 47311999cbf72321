/*
 * Only the ASCII letters are encrypted, and each keeps its case; digits, spaces and accented
 * letters pass through. A key with no A to Z letters leaves the text unchanged. For example,
 * encrypt("a-b", "bc") gives "b-d".
 */
package com.gallaza.idenfysdk.core.security;

/**
 * Vigenère encryption of letters: each letter of the text is shifted by the alphabet position of
 * the key's letter in turn; other characters stay as they are and do not use up key letters.
 */
public class VigenereCipher {

    public static String encrypt(String text, String key) {
        String shifts = key.toUpperCase().replaceAll("[^A-Z]", "");
        StringBuilder result = new StringBuilder(text.length());
        int keyIndex = 0;
        for (char c : text.toCharArray()) {
            char base = Character.isUpperCase(c) ? 'A' : 'a';
            if (shifts.isEmpty() || (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                result.append(c);
                continue;
            }
            int shift = shifts.charAt(keyIndex++ % shifts.length()) - 'A';
            // The modulo wraps past the end of the alphabet: z with key letter B becomes a.
            result.append((char) (base + (c - base + shift) % 26));
        }
        return result.toString();
    }
}
