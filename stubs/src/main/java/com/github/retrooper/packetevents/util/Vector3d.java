/*
 * Fewer methods than PacketEvents' Vector3d, which also adds and subtracts.
 */
package com.github.retrooper.packetevents.util;

/** Stand-in for PacketEvents' Vector3d. */
public record Vector3d(double x, double y, double z) {
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public static Vector3d zero() { return new Vector3d(0, 0, 0); }

    public Vector3d multiply(double value) { return new Vector3d(x * value, y * value, z * value); }
}
