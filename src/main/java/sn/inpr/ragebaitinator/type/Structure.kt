/*
 * Describes a set of blocks as materials at offsets from an origin, built up with chained add()
 * calls. It can test whether placing it at a location would overlap existing blocks. build() hands
 * the resolved blocks to the Blocks database under an owner string, and rollback() releases them
 * by that same owner.
 */
package sn.inpr.ragebaitinator.type

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.util.Vector
import sn.inpr.ragebaitinator.database.Blocks

class Structure {
    /**
     * Offsets are relative to the build origin. Insertion order is kept and duplicate offsets are
     * allowed.
     */
    private val blocks = mutableListOf<Pair<Material, Vector>>()

    /**
     * This is the highest y offset truncated to an integer, not the span: offsets at y 0 to 3 give
     * 3. An empty structure gives 0.
     */
    val height: Int
        get() = blocks.maxOfOrNull { it.second.y.toInt() } ?: 0

    val vectors: List<Vector>
        get() = blocks.map { it.second }

    fun add(material: Material, vector: Vector): Structure {
        blocks.add(Pair(material, vector))
        return this
    }

    fun add(material: Material, x: Int, y: Int, z: Int): Structure {
        blocks.add(Pair(material, Vector(x, y, z)))
        return this
    }

    /**
     * True if any offset lands on a block that is not AIR. An empty structure never intersects.
     */
    fun intersects(location: Location): Boolean {
        return blocks.any { location.clone().add(it.second).block.type != Material.AIR }
    }

    /**
     * Each offset is added to a clone of the origin, so the caller's location is not modified.
     */
    fun build(owner: String, location: Location) {
        Blocks.place(owner, blocks.map { location.clone().add(it.second).block to it.first })
    }

    /**
     * The owner string must match the one passed to build().
     */
    fun rollback(owner: String) {
        Blocks.release(owner)
    }
}
