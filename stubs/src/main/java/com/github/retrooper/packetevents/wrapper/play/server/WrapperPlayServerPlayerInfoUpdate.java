package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.GameMode;
import com.github.retrooper.packetevents.protocol.player.TextureProperty;
import com.github.retrooper.packetevents.protocol.player.UserProfile;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;

/** Stand-in for PacketEvents' WrapperPlayServerPlayerInfoUpdate: adds or updates players' tab-list entries (name, skin, listing, game mode), from 1.19.3 on. */
public class WrapperPlayServerPlayerInfoUpdate extends PacketWrapper<WrapperPlayServerPlayerInfoUpdate> {
    /**
     * Three actions only; PacketEvents also has chat, latency and display name updates.
     */
    public enum Action {
        ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LISTED
    }

    /** One player's entry; the profile carries the name and the skin. The chat session is not kept. */
    public static class PlayerInfo {
        /**
         * Only the game mode can be reset here; PacketEvents' PlayerInfo has setters for the other
         * fields too.
         */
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

        public UUID getProfileId() { return gameProfile.getUUID(); }
        public UserProfile getGameProfile() { return gameProfile; }
        public GameMode getGameMode() { return gameMode; }
        public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

        /** The name, the start of each skin value and the game mode, as the client would draw them. */
        @Override
        public String toString() {
            return gameProfile.getName() + " skin " + gameProfile.getTextureProperties().stream().map(TextureProperty::getValue)
                .map(v -> v.length() > 24 ? v.substring(0, 24) + "..." : v).toList() + (listed ? "" : " unlisted") + " " + gameMode;
        }
    }

    private EnumSet<Action> actions;
    private List<PlayerInfo> entries;

    public WrapperPlayServerPlayerInfoUpdate(EnumSet<Action> actions, PlayerInfo... entries) {
        super(PacketType.Play.Server.PLAYER_INFO_UPDATE);
        this.actions = actions;
        this.entries = List.of(entries);
    }

    public WrapperPlayServerPlayerInfoUpdate(Action action, PlayerInfo... entries) {
        this(EnumSet.of(action), entries);
    }

    public WrapperPlayServerPlayerInfoUpdate(PacketSendEvent event) {
        super(event);
    }

    /**
     * No actions setter here, unlike PacketEvents.
     */
    public EnumSet<Action> getActions() { return actions; }
    public List<PlayerInfo> getEntries() { return entries; }
    public void setEntries(List<PlayerInfo> entries) { this.entries = entries; }
}
