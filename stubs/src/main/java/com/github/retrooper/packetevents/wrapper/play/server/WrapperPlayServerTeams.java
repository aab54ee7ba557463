package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/** Stand-in for PacketEvents' WrapperPlayServerTeams: makes or removes a scoreboard team on the client, with its members. */
public class WrapperPlayServerTeams extends PacketWrapper<WrapperPlayServerTeams> {
    /**
     * TeamMode here has two values, while PacketEvents' also has UPDATE, ADD_ENTITIES and
     * REMOVE_ENTITIES; the enums below likewise hold fewer values than PacketEvents' do.
     */
    public enum TeamMode {
        CREATE, REMOVE
    }

    public enum NameTagVisibility {
        NEVER
    }

    public enum CollisionRule {
        NEVER
    }

    public enum OptionData {
        NONE
    }

    /** A team's looks and rules. */
    public record ScoreBoardTeamInfo(Component displayName, Component prefix, Component suffix, NameTagVisibility tagVisibility,
                                     CollisionRule collisionRule, NamedTextColor color, OptionData optionData) {
        @Override
        public String toString() { return "nametag " + tagVisibility + " collision " + collisionRule; }
    }

    private String teamName;
    private TeamMode teamMode;
    private ScoreBoardTeamInfo teamInfo;
    private List<String> players;

    public WrapperPlayServerTeams(String teamName, TeamMode teamMode, ScoreBoardTeamInfo teamInfo, String... players) {
        super(PacketType.Play.Server.TEAMS);
        this.teamName = teamName;
        this.teamMode = teamMode;
        this.teamInfo = teamInfo;
        this.players = List.of(players);
    }
}
