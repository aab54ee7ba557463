package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerPlayerAbilities: what the client may do, its fly speed and field of view. */
public class WrapperPlayServerPlayerAbilities extends PacketWrapper<WrapperPlayServerPlayerAbilities> {
    private boolean godMode;
    private boolean flying;
    private boolean flightAllowed;
    private boolean creativeMode;
    private float flySpeed;
    private float fovModifier;

    public WrapperPlayServerPlayerAbilities(boolean godMode, boolean flying, boolean flightAllowed, boolean creativeMode, float flySpeed, float fovModifier) {
        super(PacketType.Play.Server.PLAYER_ABILITIES);
        this.godMode = godMode;
        this.flying = flying;
        this.flightAllowed = flightAllowed;
        this.creativeMode = creativeMode;
        this.flySpeed = flySpeed;
        this.fovModifier = fovModifier;
    }

    public WrapperPlayServerPlayerAbilities(PacketSendEvent event) {
        super(event);
    }

    /**
     * Only this flag can be read here; PacketEvents gives accessors for every ability, speed and
     * field of view.
     */
    public boolean isFlightAllowed() { return flightAllowed; }
}
