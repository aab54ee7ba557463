package com.github.retrooper.packetevents.protocol.player;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import io.netty.channel.embedded.EmbeddedChannel;
import java.util.UUID;
import org.bukkit.entity.Player;
import standin.Out;

/**
 * Stand-in for PacketEvents' User: a player's connection. Sent packets pass the listeners, then
 * go down a real Netty channel to its far end, the client, which prints what it gets.
 */
public class User {
    private final Player player;
    private final UserProfile profile;
    private final EmbeddedChannel channel;

    public User(Player player) {
        this.player = player;
        // The skin the sign-in would give, in plain words rather than a signed texture.
        this.profile = new UserProfile(player.getUniqueId(), player.getName(),
            java.util.List.of(new TextureProperty("textures", player.getName() + "'s skin", null)));
        this.channel = new EmbeddedChannel() {
            @Override
            protected void handleOutboundMessage(Object msg) {
                if (msg instanceof PacketWrapper<?> packet) {
                    Out.line(player.getName(), "packet " + packet.describe());
                }
            }
        };
    }

    public UUID getUUID() { return profile.getUUID(); }
    public UserProfile getProfile() { return profile; }
    public int getEntityId() { return player.getEntityId(); }
    public Object getChannel() { return channel; }

    /** Stand-in host: the Bukkit player of this connection. */
    public Player getPlayer() { return player; }

    /** Sends through the listeners, which may cancel or change the packet, then to the client. */
    public void sendPacket(PacketWrapper<?> packet) {
        PacketSendEvent event = new PacketSendEvent(this, packet);
        PacketEvents.getAPI().getEventManager().callEvent(event);
        if (!event.isCancelled()) {
            sendPacketSilently(event.packet());
        }
    }

    /** Sends to the client without the listeners. */
    public void sendPacketSilently(PacketWrapper<?> packet) {
        if (channel.isOpen()) {
            channel.writeAndFlush(packet);
        }
    }

    /** Hands the listeners a packet as if this client had sent it; returns whether it reaches the server. */
    public boolean receivePacket(PacketWrapper<?> packet) {
        PacketReceiveEvent event = new PacketReceiveEvent(this, packet);
        PacketEvents.getAPI().getEventManager().callEvent(event);
        if (!event.isCancelled()) {
            Out.line("server", "got from " + player.getName() + ": " + event.packet().describe());
        }
        return !event.isCancelled();
    }

    /** Stand-in host: runs the channel's writes that are due. */
    public void tick() {
        channel.runScheduledPendingTasks();
        channel.runPendingTasks();
    }

    /** Stand-in host: the client left. */
    public void closeConnection() {
        channel.close();
    }
}
