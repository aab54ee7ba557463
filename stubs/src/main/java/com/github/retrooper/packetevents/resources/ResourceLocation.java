package com.github.retrooper.packetevents.resources;

/** Stand-in for PacketEvents' ResourceLocation: a namespace and a key. */
public record ResourceLocation(String namespace, String key) {
    public static ResourceLocation minecraft(String key) {
        return new ResourceLocation("minecraft", key);
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
