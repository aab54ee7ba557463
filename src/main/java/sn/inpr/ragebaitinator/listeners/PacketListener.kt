/*
 * Forwards PacketEvents send and receive events, at HIGH listener priority, to each entry of
 * CommandManager.commands that implements the matching subscriber interface, in the collection's
 * iteration order.
 */
package sn.inpr.ragebaitinator.listeners

import com.github.retrooper.packetevents.event.PacketListenerAbstract
import com.github.retrooper.packetevents.event.PacketListenerPriority
import com.github.retrooper.packetevents.event.PacketReceiveEvent
import com.github.retrooper.packetevents.event.PacketSendEvent
import sn.inpr.ragebaitinator.command.CommandManager

class PacketListener : PacketListenerAbstract(PacketListenerPriority.HIGH) {

    override fun onPacketSend(event: PacketSendEvent?) {
        // Returns on a null or cancelled event, as null != false is true; the check runs once, so
        // a subscriber cancelling mid-loop does not stop later ones.
        if (event?.isCancelled != false) return

        for (command in CommandManager.commands) {
            if (command is PacketEventSendSubscriber) {
                command.onPacketSend(event)
            }
        }
    }

    override fun onPacketReceive(event: PacketReceiveEvent?) {
        // Same gate as for sent packets: only a non-null, uncancelled event reaches the loop,
        // smart-cast to non-null.
        if (event?.isCancelled != false) return

        for (command in CommandManager.commands) {
            if (command is PacketEventReceiveSubscriber) {
                command.onPacketReceive(event)
            }
        }
    }
}
