package com.github.retrooper.packetevents.protocol.packettype;

/** Stand-in for PacketEvents' PacketType: the play packets this server sends and receives. */
public final class PacketType {
    private PacketType() {
    }

    /** Stand-in for PacketType.Play. */
    public static final class Play {
        private Play() {
        }

        /** Packets the server sends. */
        public enum Server implements PacketTypeCommon {
            /**
             * This stub has only these play-state packets and no per-version ids, while
             * PacketEvents also defines handshaking, status, login and configuration packet types.
             */
            CHANGE_GAME_STATE, DAMAGE_EVENT, DESTROY_ENTITIES, ENTITY_ANIMATION, ENTITY_EQUIPMENT, ENTITY_METADATA, ENTITY_VELOCITY,
            ENTITY_STATUS, ENTITY_HEAD_LOOK, ENTITY_ROTATION, ENTITY_RELATIVE_MOVE_AND_ROTATION, PLAYER_ABILITIES, PLAYER_INFO,
            PLAYER_INFO_UPDATE, PLAYER_INFO_REMOVE, PLAYER_ROTATION, RESPAWN, SET_PLAYER_INVENTORY, SET_SLOT, SPAWN_ENTITY,
            SPAWN_PLAYER, SPAWN_POSITION, SOUND_EFFECT, SWING_ANIMATION, BLOCK_BREAK_ANIMATION, CAMERA, TEAMS, UPDATE_HEALTH, WINDOW_ITEMS;

            @Override
            public String getName() { return name(); }
        }

        /** Packets a client sends. */
        public enum Client implements PacketTypeCommon {
            ANIMATION, ATTACK, CLIENT_STATUS, CREATIVE_INVENTORY_ACTION, ENTITY_ACTION, INTERACT_ENTITY, PLAYER_ABILITIES,
            PLAYER_BLOCK_PLACEMENT, PLAYER_DIGGING, PLAYER_INPUT, PLAYER_FLYING, PLAYER_POSITION, PLAYER_POSITION_AND_ROTATION,
            PLAYER_ROTATION, SPECTATE, SPECTATE_ENTITY, UPDATE_COMMAND_BLOCK, UPDATE_COMMAND_BLOCK_MINECART, UPDATE_SIGN,
            UPDATE_STRUCTURE_BLOCK, USE_ITEM;

            @Override
            public String getName() { return name(); }
        }
    }
}
