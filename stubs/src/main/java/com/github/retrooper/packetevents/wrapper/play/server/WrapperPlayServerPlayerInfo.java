package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.GameMode;
import com.github.retrooper.packetevents.protocol.player.UserProfile;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;
import net.kyori.adventure.text.Component;

/** Stand-in for PacketEvents' WrapperPlayServerPlayerInfo: a tab-list change before 1.19.3. */
public class WrapperPlayServerPlayerInfo extends PacketWrapper<WrapperPlayServerPlayerInfo> {
    /**
     * Holds one action; PacketEvents also adds and removes players and updates latency and display
     * names.
     */
    public enum Action {
        UPDATE_GAME_MODE
    }

    /** One player's tab-list entry. */
    public static class PlayerData {
        /**
         * Only the game mode can change here; PacketEvents' PlayerData has more setters.
         */
        private final Component displayName;
        private final UserProfile userProfile;
        private GameMode gameMode;
        private final int ping;

        public PlayerData(Component displayName, UserProfile userProfile, GameMode gameMode, int ping) {
            this.displayName = displayName;
            this.userProfile = userProfile;
            this.gameMode = gameMode;
            this.ping = ping;
        }

        public UserProfile getUserProfile() { return userProfile; }
        public GameMode getGameMode() { return gameMode; }
        public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

        @Override
        public String toString() { return userProfile + " " + gameMode; }
    }

    private Action action;
    private List<PlayerData> playerDataList;

    public WrapperPlayServerPlayerInfo(Action action, PlayerData... playerData) {
        super(PacketType.Play.Server.PLAYER_INFO);
        this.action = action;
        this.playerDataList = List.of(playerData);
    }

    public WrapperPlayServerPlayerInfo(PacketSendEvent event) {
        super(event);
    }

    public List<PlayerData> getPlayerDataList() { return playerDataList; }
}
