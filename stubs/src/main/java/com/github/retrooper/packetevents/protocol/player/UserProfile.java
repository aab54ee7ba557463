package com.github.retrooper.packetevents.protocol.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for PacketEvents' UserProfile: a player's id, name and skin properties. */
public class UserProfile {
    private UUID uuid;
    private String name;
    private List<TextureProperty> textureProperties = new ArrayList<>();

    public UserProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UserProfile(UUID uuid, String name, List<TextureProperty> textureProperties) {
        this(uuid, name);
        this.textureProperties = new ArrayList<>(textureProperties);
    }

    public UUID getUUID() { return uuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<TextureProperty> getTextureProperties() { return textureProperties; }
    public void setTextureProperties(List<TextureProperty> textureProperties) { this.textureProperties = textureProperties; }

    @Override
    public String toString() { return name + "/" + uuid; }
}
