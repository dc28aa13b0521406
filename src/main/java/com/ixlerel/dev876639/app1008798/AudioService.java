package com.ixlerel.dev876639.app1008798;

/**
 * The audio player's side of the playlist manager. The player itself is not part of this code:
 * this only keeps the playlist the manager last handed over.
 */
public class AudioService {

    static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }
}
