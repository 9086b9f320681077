package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The host has no Nokia sound
 * device, so it keeps the data and plays silently.
 */
public class Sound {
    byte[] data;
    int type;
    int loops;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
        loops = loop;
    }

    public void stop() {
        loops = 0;
    }
}
