package com.ixlerel.dev876639.app1008798;

/**
 * How a podcast episode is played: streamed from its address or downloaded first.
 * The names are stored as the DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
