package com.github.retrooper.packetevents.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;

/** Stand-in for PacketEvents' EventManager: hands each packet event to the listeners, lowest priority first. */
public class EventManager {
    private final List<PacketListenerAbstract> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerAbstract registerListener(PacketListenerAbstract listener) {
        List<PacketListenerAbstract> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(PacketListenerAbstract::getPriority));
        listeners.clear();
        listeners.addAll(sorted);
        return listener;
    }

    public void callEvent(ProtocolPacketEvent event) {
        for (PacketListenerAbstract listener : listeners) {
            try {
                // Only packet send and receive events reach listeners here, while PacketEvents
                // also dispatches user connect, login and disconnect events.
                if (event instanceof PacketSendEvent send) {
                    listener.onPacketSend(send);
                } else {
                    listener.onPacketReceive((PacketReceiveEvent) event);
                }
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(java.util.logging.Level.WARNING, "A packet listener failed on " + event.getPacketType(), e);
            }
        }
    }
}
