// Stand-in for the Hytale server, not the real one: the states of a player's sleep.
package com.hypixel.hytale.builtin.beds.sleep.components;

public abstract class PlayerSleep {
    public static final class FullyAwake extends PlayerSleep {
    }

    /** The player lies in bed. */
    public static final class InBed extends PlayerSleep {
    }
}
