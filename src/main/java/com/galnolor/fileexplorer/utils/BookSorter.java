/*
 * Orders string arrays by their first element, case-insensitively; a null first element throws.
 */
package com.galnolor.fileexplorer.utils;

import java.util.Comparator;

public class BookSorter implements Comparator<String[]> {

    @Override
    public int compare(String[] lhs, String[] rhs) {
        return lhs[0].compareToIgnoreCase(rhs[0]);
    }

}
