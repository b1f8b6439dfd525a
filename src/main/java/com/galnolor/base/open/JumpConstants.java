package com.galnolor.base.open;

public class JumpConstants {

    public static final int ACTION_UNKNOWN = -1;

    private static final int FACTOR = 100;
    public static final String PARAM_NAME = "name";
    public static final String PARAM_ACTION = "action";

    public static final int FILE_EXPLORER = 1;
    public static final String FILE_EXPLORER_SCHEME = "displayfile";
    /**
     * Action codes are type * FACTOR + index, so SETTINGS_ACTION_NETWORK is 2 * 100 + 2 = 202.
     * Indexes must stay below FACTOR or they spill into the next type's range.
     */
    public static final int FILE_EXPLORER_ACTION_HOME = 1 * FACTOR + 1;
    public static final int FILE_EXPLORER_ACTION_VIDEO = 1 * FACTOR + 2;
    public static final int FILE_EXPLORER_ACTION_MUSIC = 1 * FACTOR + 3;
    public static final int FILE_EXPLORER_ACTION_PICTURE = 1 * FACTOR + 4;

    public static final int SETTINGS = 2;
    public static final String SETTINGS_SCHEME = "nebulasettings";
    public static final int SETTINGS_ACTION_HOME = 2 * FACTOR + 1;
    public static final int SETTINGS_ACTION_NETWORK = 2 * FACTOR + 2;
    public static final int SETTINGS_ACTION_UNINSTALL = 2 * FACTOR + 3;
    public static final int SETTINGS_ACTION_LANGUAGE = 2 * FACTOR + 4;
}
