/*
 * Declares one PacketSendEvent callback; PacketListener passes each uncancelled outgoing packet to
 * commands implementing it.
 */
package sn.inpr.ragebaitinator.listeners

import com.github.retrooper.packetevents.event.PacketSendEvent

interface PacketEventSendSubscriber {
    fun onPacketSend(event: PacketSendEvent)
}
