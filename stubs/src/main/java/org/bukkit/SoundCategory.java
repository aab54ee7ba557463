package org.bukkit;

/** Stand-in for Bukkit's SoundCategory: the volume slider a sound plays under. */
public enum SoundCategory {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
