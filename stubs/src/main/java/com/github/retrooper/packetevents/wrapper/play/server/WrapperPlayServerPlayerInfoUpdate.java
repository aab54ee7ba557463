package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.GameMode;
import com.github.retrooper.packetevents.protocol.player.UserProfile;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.EnumSet;
import java.util.List;
import net.kyori.adventure.text.Component;

/** Stand-in for PacketEvents' WrapperPlayServerPlayerInfoUpdate: a tab-list change from 1.19.3 on. */
public class WrapperPlayServerPlayerInfoUpdate extends PacketWrapper<WrapperPlayServerPlayerInfoUpdate> {
    public enum Action {
        UPDATE_GAME_MODE
    }

    /** One player's tab-list entry; the chat session is not kept. */
    public static class PlayerInfo {
        private final UserProfile gameProfile;
        private final boolean listed;
        private final int latency;
        private GameMode gameMode;
        private final Component displayName;

        public PlayerInfo(UserProfile gameProfile, boolean listed, int latency, GameMode gameMode, Component displayName, Object chatSession) {
            this.gameProfile = gameProfile;
            this.listed = listed;
            this.latency = latency;
            this.gameMode = gameMode;
            this.displayName = displayName;
        }

        public UserProfile getGameProfile() { return gameProfile; }
        public GameMode getGameMode() { return gameMode; }
        public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

        @Override
        public String toString() { return gameProfile + " " + gameMode; }
    }

    private EnumSet<Action> actions;
    private List<PlayerInfo> entries;

    public WrapperPlayServerPlayerInfoUpdate(Action action, PlayerInfo... entries) {
        super(PacketType.Play.Server.PLAYER_INFO_UPDATE);
        this.actions = EnumSet.of(action);
        this.entries = List.of(entries);
    }

    public WrapperPlayServerPlayerInfoUpdate(PacketSendEvent event) {
        super(event);
    }

    public EnumSet<Action> getActions() { return actions; }
    public List<PlayerInfo> getEntries() { return entries; }
}
