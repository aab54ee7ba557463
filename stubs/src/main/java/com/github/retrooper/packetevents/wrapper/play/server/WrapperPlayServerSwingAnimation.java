package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.component.builtin.item.ItemSwingAnimation;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.InteractionHand;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerSwingAnimation: an entity swings a hand (26.3 and later). */
public class WrapperPlayServerSwingAnimation extends PacketWrapper<WrapperPlayServerSwingAnimation> {
    private int entityId;
    private InteractionHand hand;
    private ItemSwingAnimation animation;

    public WrapperPlayServerSwingAnimation(int entityId, InteractionHand hand, ItemSwingAnimation animation) {
        super(PacketType.Play.Server.SWING_ANIMATION);
        this.entityId = entityId;
        this.hand = hand;
        this.animation = animation;
    }

    public WrapperPlayServerSwingAnimation(PacketSendEvent event) {
        super(event);
    }
}
