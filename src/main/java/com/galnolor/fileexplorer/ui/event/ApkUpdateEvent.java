/*
 * Event object that carries a list of strings in its public, mutable data field.
 */
package com.galnolor.fileexplorer.ui.event;

import java.util.ArrayList;

public class ApkUpdateEvent {
    public ArrayList<String> data;
}
