/*
 * Declares one callback that receives a Bukkit ProjectileHitEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.ProjectileHitEvent

interface ProjectileHitSubscriber {
    fun onProjectileHit(event: ProjectileHitEvent)
}
