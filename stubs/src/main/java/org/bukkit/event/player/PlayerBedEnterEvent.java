package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's PlayerBedEnterEvent. */
public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    public enum BedEnterResult {
        OK, NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, NOT_SAFE, OTHER_PROBLEM
    }

    private final Block bed;
    private final BedEnterResult bedEnterResult;

    public PlayerBedEnterEvent(Player who, Block bed, BedEnterResult bedEnterResult) {
        super(who);
        this.bed = bed;
        this.bedEnterResult = bedEnterResult;
    }

    /**
     * Bukkit also carries a useBed result with setUseBed, which this stub leaves out.
     */
    public Block getBed() { return bed; }
    public BedEnterResult getBedEnterResult() { return bedEnterResult; }
}
