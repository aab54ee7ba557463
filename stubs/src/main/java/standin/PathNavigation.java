package standin;

import org.bukkit.Location;
import org.bukkit.entity.Mob;
import org.bukkit.util.Vector;

/**
 * Stand-in host: a mob's path-finder, the server's own object that plug-ins reach by reflection
 * (the entity's handle, then getNavigation). It walks the mob straight toward the point it is
 * sent to, a step each tick, and stops there.
 */
public class PathNavigation {
    private final Mob mob;
    private Location goal;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** Sets off toward the point at the speed (1 is the mob's own pace); true when it can go there. */
    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Location(mob.getWorld(), x, y, z);
        this.speed = speed;
        return true;
    }

    public void stop() {
        goal = null;
    }

    /** One tick: a step of 0.1 blocks times the speed toward the goal. */
    public void tick() {
        if (goal == null || goal.getWorld() != mob.getWorld()) {
            return;
        }
        Location at = mob.getLocation();
        Vector way = goal.toVector().subtract(at.toVector());
        double step = 0.1 * speed;
        if (way.length() <= step) {
            mob.moveTo(goal);
            goal = null;
        } else {
            mob.moveTo(at.add(way.normalize().multiply(step)));
        }
    }
}
