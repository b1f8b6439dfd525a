/*
 * Holds two shared constants: a run-mode key name and a 15-second network timeout.
 */
package com.galnolor.base;

public interface Constants {

    String CURRENT_RUN_MODE = "CURRENT_RUN_MODE";

    int NETWORK_TIMEOUT_SECS = 15;
}
