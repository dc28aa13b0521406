package com.ixlerel.dev876639.app1008798;

/**
 * Stand-in for the ad service's settings: only the placement names that the screens pass.
 */
public class AdSettings {

    public enum Placement {
        CONTENT
    }
}
