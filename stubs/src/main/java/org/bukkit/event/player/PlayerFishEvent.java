package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's PlayerFishEvent. */
public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    public enum State {
        FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE
    }

    private final Entity entity;
    private final State state;
    private int exp;

    public PlayerFishEvent(Player player, Entity entity, State state) {
        super(player);
        this.entity = entity;
        this.state = state;
    }

    public Entity getCaught() { return entity; }
    public State getState() { return state; }
    public int getExpToDrop() { return exp; }
    /**
     * Bukkit rejects a negative amount here; this stub stores any value.
     */
    public void setExpToDrop(int amount) { exp = amount; }
}
