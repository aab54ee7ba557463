/*
 * Declares one PacketReceiveEvent callback; PacketListener passes each uncancelled received packet
 * to commands implementing it.
 */
package sn.inpr.ragebaitinator.listeners

import com.github.retrooper.packetevents.event.PacketReceiveEvent

interface PacketEventReceiveSubscriber {
    fun onPacketReceive(event: PacketReceiveEvent)
}
