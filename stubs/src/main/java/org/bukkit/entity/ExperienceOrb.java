package org.bukkit.entity;

import org.bukkit.event.player.PlayerExpChangeEvent;
import standin.Out;

/** Stand-in for Bukkit's ExperienceOrb: a player who comes near collects it. */
public class ExperienceOrb extends Entity {
    private int experience;
    private Player droppedFor;

    public int getExperience() { return experience; }
    public void setExperience(int value) { experience = value; }

    /** Stand-in host: the orb lands at this player's feet, and goes to them before anyone else there. */
    public void dropFor(Player player) { droppedFor = player; }

    /** Stand-in host: a living player within a block and a half collects the orb; PlayerExpChangeEvent says how much it gives. */
    @Override
    public void tick() {
        super.tick();
        Player player = getWorld().getPlayers().stream().filter(p -> !p.isDead() && p.getLocation().distanceSquared(location) <= 2.25)
            .min(java.util.Comparator.comparing((Player p) -> p != droppedFor)).orElse(null);
        if (player != null && isValid()) {
            int amount = new PlayerExpChangeEvent(player, experience).<PlayerExpChangeEvent>call().getAmount();
            player.giveExp(amount);
            Out.line(player.getName(), "experience +" + amount + ", " + player.getTotalExperience() + " in all");
            remove();
        }
    }
}
