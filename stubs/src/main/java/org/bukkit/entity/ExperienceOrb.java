package org.bukkit.entity;

import org.bukkit.event.player.PlayerExpChangeEvent;
import standin.Out;

/** Stand-in for Bukkit's ExperienceOrb: a player who comes near collects it. */
public class ExperienceOrb extends Entity {
    private int experience;

    public int getExperience() { return experience; }
    public void setExperience(int value) { experience = value; }

    /** Stand-in host: a living player within a block and a half collects the orb; PlayerExpChangeEvent says how much it gives. */
    @Override
    public void tick() {
        super.tick();
        Player player = getWorld().getPlayers().stream().filter(p -> !p.isDead() && p.getLocation().distanceSquared(location) <= 2.25)
            .findFirst().orElse(null);
        if (player != null && isValid()) {
            int amount = new PlayerExpChangeEvent(player, experience).<PlayerExpChangeEvent>call().getAmount();
            player.giveExp(amount);
            Out.line(player.getName(), "experience +" + amount + ", " + player.getTotalExperience() + " in all");
            remove();
        }
    }
}
