/*
 * Four ring states: no ring, call, playing and released.
 */
package com.normetor.common;

public enum RingState {
    NO_RING,
    CALL,
    PLAYING,
    RELEASED
}
