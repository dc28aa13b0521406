package com.ixlerel.dev876639.app1008798;

/**
 * A scroll position kept for a dashboard to restore, and whether a restore is pending.
 */
public class ActivityState {
    public static boolean pendingRestore;
    public static int savedPosition;
}
