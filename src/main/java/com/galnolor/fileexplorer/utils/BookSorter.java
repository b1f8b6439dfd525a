package com.galnolor.fileexplorer.utils;

import java.util.Comparator;

public class BookSorter implements Comparator<String[]> {

    @Override
    public int compare(String[] str1, String[] str2) {
        // Orders by element 0 alone, ignoring case; the other elements never affect the order.
        return str1[0].compareToIgnoreCase(str2[0]);
    }

}
