/*
 * Declares one callback that receives a Bukkit ProjectileLaunchEvent for implementing classes to
 * handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.ProjectileLaunchEvent

interface ProjectileLaunchSubscriber {
    fun onProjectileLaunch(event: ProjectileLaunchEvent)
}
