package model;

import java.util.ArrayList;

/**
 * The Caesar cipher: every letter moves key places along the alphabet, wrapping from Z to A;
 * other characters are kept as they are.
 */
public class Caesar {
    private int key = 3;

    public String encrypt(String clear) {
        return shift(clear, key);
    }

    public String decrypt(String enc) {
        return shift(enc, 26 - key);
    }

    /** Moves the key delta places, around the alphabet. */
    public void addToKey(int delta) {
        key = Math.floorMod(key + delta, 26);
    }

    /** The cipher letter of each of the 26 plain letters, A first. */
    public ArrayList<Character> getListCrypt() {
        ArrayList<Character> crypt = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            crypt.add((char) ('A' + (i + key) % 26));
        }
        return crypt;
    }

    /** The shift of each of the 26 plain letters: the key for every one. */
    public ArrayList<Integer> getShiftList() {
        ArrayList<Integer> shifts = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            shifts.add(key);
        }
        return shifts;
    }

    private static String shift(String text, int n) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + n) % 26);
            } else if (c >= 'a' && c <= 'z') {
                c = (char) ('a' + (c - 'a' + n) % 26);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
