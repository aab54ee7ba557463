/*
 * Declares one callback that receives a Bukkit AreaEffectCloudApplyEvent for implementing classes
 * to handle.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.event.entity.AreaEffectCloudApplyEvent

interface AreaEffectCloudApplySubscriber {
    fun onAreaEffectCloudApply(event: AreaEffectCloudApplyEvent)
}
