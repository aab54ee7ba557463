package com.github.retrooper.packetevents.protocol.player;

/** Stand-in for PacketEvents' TextureProperty: a signed skin property. */
public class TextureProperty {
    private final String name;
    private final String value;
    private final String signature;

    public TextureProperty(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getSignature() { return signature; }
}
