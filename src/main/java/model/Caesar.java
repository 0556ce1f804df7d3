package model;

import java.util.ArrayList;

// TODO(skeleton): issue 5 fills this class.
public class Caesar {
    public String encrypt(String clear) { return clear; }

    public String decrypt(String enc) { return enc; }

    public ArrayList<Character> getListCrypt() { return new ArrayList<>(); }

    public ArrayList<Integer> getShiftList() { return new ArrayList<>(); }
}
