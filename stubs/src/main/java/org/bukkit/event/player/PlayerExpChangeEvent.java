package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's PlayerExpChangeEvent: experience a player is about to gain. */
public class PlayerExpChangeEvent extends PlayerEvent {
    private int exp;

    public PlayerExpChangeEvent(Player player, int expAmount) {
        super(player);
        this.exp = expAmount;
    }

    public int getAmount() { return exp; }
    public void setAmount(int amount) { this.exp = amount; }
}
