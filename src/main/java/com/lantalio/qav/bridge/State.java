/*
 * Records whether reflective binding has not run yet, failed, or succeeded.
 */
package com.lantalio.qav.bridge;

public enum  State {
    INIT,
    FAILURE,
    SUCCESS
}
