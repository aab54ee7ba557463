/*
 * Bukkit's Vector also has divide, the rotate methods and configuration serialization, none of
 * which this stub offers.
 */
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in for Bukkit's mutable 3D vector: every operation changes this vector and returns it. */
public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {
    }

    public Vector(int x, int y, int z) {
        this((double) x, y, z);
    }

    public Vector(float x, float y, float z) {
        this((double) x, y, z);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public Vector setX(int x) { return setX((double) x); }
    public Vector setY(int y) { return setY((double) y); }
    public Vector setZ(int z) { return setZ((double) z); }
    public Vector setX(float x) { return setX((double) x); }
    public Vector setY(float y) { return setY((double) y); }
    public Vector setZ(float z) { return setZ((double) z); }

    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
    public Vector multiply(Vector v) { x *= v.x; y *= v.y; z *= v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public Vector multiply(float m) { return multiply((double) m); }
    public Vector multiply(int m) { return multiply((double) m); }
    public Vector copy(Vector v) { x = v.x; y = v.y; z = v.z; return this; }
    public Vector zero() { x = 0; y = 0; z = 0; return this; }
    public boolean isZero() { return x == 0 && y == 0 && z == 0; }

    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public double distanceSquared(Vector v) { return square(x - v.x) + square(y - v.y) + square(z - v.z); }
    public double distance(Vector v) { return Math.sqrt(distanceSquared(v)); }
    public double dot(Vector v) { return x * v.x + y * v.y + z * v.z; }
    public float angle(Vector v) { return (float) Math.acos(Math.min(Math.max(dot(v) / (length() * v.length()), -1), 1)); }

    public Vector crossProduct(Vector v) {
        double nx = y * v.z - v.y * z;
        double ny = z * v.x - v.z * x;
        double nz = x * v.y - v.x * y;
        x = nx; y = ny; z = nz;
        return this;
    }
    public Vector getMidpoint(Vector v) { return new Vector((x + v.x) / 2, (y + v.y) / 2, (z + v.z) / 2); }

    public Vector normalize() {
        double length = length();
        x /= length; y /= length; z /= length;
        return this;
    }

    public boolean isNormalized() { return Math.abs(lengthSquared() - 1) < 1e-6; }

    public Location toLocation(World world) { return new Location(world, x, y, z); }
    public Location toLocation(World world, float yaw, float pitch) { return new Location(world, x, y, z, yaw, pitch); }

    private static double square(double d) { return d * d; }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector v && Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6;
    }

    @Override
    public int hashCode() {
        // Rounded as equals compares, so that equal vectors share a hash.
        return java.util.Objects.hash(Math.round(x * 1e5), Math.round(y * 1e5), Math.round(z * 1e5));
    }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
