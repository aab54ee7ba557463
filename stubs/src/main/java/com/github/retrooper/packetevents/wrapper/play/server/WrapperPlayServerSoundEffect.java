/*
 * Lacks PacketEvents' accessors and its seed field, so read wrappers expose nothing.
 */
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.sound.Sound;
import com.github.retrooper.packetevents.protocol.sound.SoundCategory;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents' WrapperPlayServerSoundEffect: a sound played at a position. */
public class WrapperPlayServerSoundEffect extends PacketWrapper<WrapperPlayServerSoundEffect> {
    private Sound sound;
    private SoundCategory soundCategory;
    private Vector3d position;
    private float volume;
    private float pitch;

    public WrapperPlayServerSoundEffect(Sound sound, SoundCategory soundCategory, Vector3d position, float volume, float pitch) {
        super(PacketType.Play.Server.SOUND_EFFECT);
        this.sound = sound;
        this.soundCategory = soundCategory;
        this.position = position;
        this.volume = volume;
        this.pitch = pitch;
    }

    public WrapperPlayServerSoundEffect(PacketSendEvent event) {
        super(event);
    }
}
