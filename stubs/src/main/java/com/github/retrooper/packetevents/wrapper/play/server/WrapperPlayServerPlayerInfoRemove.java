/*
 * Build-only here, without PacketEvents' getter or event constructor.
 */
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;
import java.util.UUID;

/** Stand-in for PacketEvents' WrapperPlayServerPlayerInfoRemove: the client drops these players' entries. */
public class WrapperPlayServerPlayerInfoRemove extends PacketWrapper<WrapperPlayServerPlayerInfoRemove> {
    private List<UUID> profileIds;

    public WrapperPlayServerPlayerInfoRemove(List<UUID> profileIds) {
        super(PacketType.Play.Server.PLAYER_INFO_REMOVE);
        this.profileIds = List.copyOf(profileIds);
    }

    public WrapperPlayServerPlayerInfoRemove(UUID... profileIds) {
        this(List.of(profileIds));
    }
}
