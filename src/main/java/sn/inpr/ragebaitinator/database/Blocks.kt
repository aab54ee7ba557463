package sn.inpr.ragebaitinator.database

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.Types
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.block.Campfire
import org.bukkit.block.Chest
import org.bukkit.block.TileState
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.inventory.BlockInventoryHolder
import org.bukkit.util.BlockVector
import sn.inpr.ragebaitinator.Log
import sn.inpr.ragebaitinator.Main

/**
 * Tracks blocks that games overwrite, persisting the originals to the [SQLite]
 * database so they can be put back once no game needs them, even after a crash.
 */
object Blocks : Listener {
    /** How long a released row is kept for recovery before it is purged. */
    private const val RELEASE_RETENTION_MILLIS = 15L * 60L * 1000L
    /**
     * 20 ticks a second, 60 seconds, 5 minutes: the purge runs every 6000 ticks.
     */
    private const val PURGE_PERIOD_TICKS = 20L * 60L * 5L

    /** The six faces around a block. */
    private val FACES = listOf(
        BlockFace.UP,
        BlockFace.DOWN,
        BlockFace.NORTH,
        BlockFace.SOUTH,
        BlockFace.EAST,
        BlockFace.WEST,
    )

    /**
     * Every block we are holding onto, keyed by where it is. A second game placing on
     * the same block stacks its layer on top instead of capturing the block which is
     * sitting there.
     */
    private val entries = mutableMapOf<Position, Entry>()

    /** The positions each owner still has a layer on. */
    private val positionsByOwner = mutableMapOf<String, MutableSet<Position>>()

    /** The worlds with rows marked released during this session. */
    private val worldsWithReleases = mutableSetOf<UUID>()

    private var connection: Connection? = null

    fun initialize() {
        connection = runCatching { SQLite.open() }
            .onFailure { it.printStackTrace() }
            .getOrNull()

        SQLite.transaction { connection ->
            connection.createStatement().use { statement ->
                statement.executeUpdate(
                    "CREATE TABLE IF NOT EXISTS blocks (" +
                        "world TEXT NOT NULL," +
                        "x INTEGER NOT NULL," +
                        "y INTEGER NOT NULL," +
                        "z INTEGER NOT NULL," +
                        "block_data TEXT NOT NULL," +
                        "block_entity BLOB," +
                        "placed TEXT NOT NULL," +
                        "released_at INTEGER," +
                        "PRIMARY KEY (world, x, y, z));"
                )
            }
        }

        // The database may hold leftovers from an earlier session. Recover the worlds
        // that are already loaded on the next tick.
        Main.runTask {
            // The worlds loaded before this listener can see WorldLoadEvent are handled here.
            Bukkit.getWorlds().forEach(::recover)
        }

        Main.runTaskTimer({ purgeReleased() }, PURGE_PERIOD_TICKS, PURGE_PERIOD_TICKS)
    }

    @EventHandler
    fun onWorldLoad(event: WorldLoadEvent) {
        // Worlds loaded later are recovered as they come in.
        Main.runTask {
            recover(event.world)
        }
    }

    /**
     * Replaces each block with its material on [owner]'s behalf. A block that is
     * already tracked gets a new layer on top, keeping the original it first had.
     */
    fun place(
        owner: String,
        changes: List<Pair<Block, Material>>,
        applyPhysics: Boolean = true
    ) {
        // Only the first change per position is kept, so a second material for the same block in
        // one call is dropped.
        val captured = changes
            .distinctBy { (block) -> Position(block) }
            .mapNotNull { (block, material) ->
                val position = Position(block)
                // A block that can't be captured is skipped entirely and never overwritten.
                val entry = entries[position] ?: capture(block)?.let(::Entry)
                    ?: return@mapNotNull null
                Triple(block, material, position to entry)
            }

        // Nothing captured means nothing is persisted or changed.
        if (captured.isEmpty()) {
            return
        }

        // Persist before touching the world, so a crash mid-placement can't leave a
        // real block destroyed with no record of what was there.
        persist(captured.map { (_, material, positionEntry) ->
            Triple(positionEntry.first, positionEntry.second.original, material)
        })

        captured.forEach { (block, material, positionEntry) ->
            track(owner, positionEntry.first, positionEntry.second, material)
            replace(block, material)
        }

        // Without physics, no dependents are detached and neighbors get no update.
        if (!applyPhysics) {
            return
        }

        // Blocks that lose their support are taken out and tracked along with the rest.
        detachDependents(owner, captured.map { it.first })

        // Flip each block through a different material and back with physics on, so
        // its neighbors get updated.
        captured.forEach { (block, material, _) ->
            block.setType(if (material == Material.BARRIER) Material.STONE else Material.BARRIER, false)
            block.setType(material, true)
        }
    }

    /** Clears whatever the block holds, then swaps in [material] without physics. */
    private fun replace(block: Block, material: Material) {
        empty(block)
        block.setType(material, false)
    }

    /** Throws out whatever a block is carrying, keeping it where it stands. */
    private fun empty(block: Block) {
        // Only a tile entity can hold anything.
        val state = block.state
        if (state !is TileState) {
            return
        }

        // Chest comes before BlockInventoryHolder because a chest is one too. blockInventory
        // clears only this half of a double chest, not its neighbor.
        when (state) {
            is Chest -> state.blockInventory.clear()
            is BlockInventoryHolder -> state.inventory.clear()
            // A campfire keeps its items in the block state rather than an inventory.
            is Campfire -> {
                repeat(state.size) { slot -> state.setItem(slot, null) }
                state.update(true, false)
            }
        }
    }

    /** Notes that [owner] overwrote [position], replacing it with [material]. */
    private fun track(
        owner: String,
        position: Position,
        entry: Entry,
        material: Material
    ) {
        entries[position] = entry
        // An owner keeps only its newest layer on a block.
        entry.layers.removeIf { it.owner == owner }
        entry.layers += Layer(owner, material)
        positionsByOwner.getOrPut(owner, ::mutableSetOf) += position
    }

    private fun persist(rows: List<Triple<Position, Original, Material>>) {
        // For a block that is already tracked, the original written here is the one kept in its
        // entry, so the first original stays in the row.
        SQLite.prepare(
            "INSERT INTO blocks (world, x, y, z, block_data, block_entity, placed) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?) " +
                "ON CONFLICT (world, x, y, z) DO UPDATE SET " +
                "block_data = excluded.block_data, " +
                "block_entity = excluded.block_entity, " +
                "placed = excluded.placed || ',' || placed, " +
                "released_at = NULL"
        ) { statement ->
            rows.forEach { (position, original, material) ->
                setPosition(statement, position)
                statement.setString(5, original.blockData)

                val blockEntity = original.blockEntity
                if (blockEntity != null) {
                    statement.setBytes(6, blockEntity)
                } else {
                    statement.setNull(6, Types.BLOB)
                }
                statement.setString(7, material.name)

                statement.addBatch()
            }

            statement.executeBatch()
        }
    }

    /**
     * Spreads outward from [changed], collecting every neighbor that [cannotStay] and
     * that [remove] succeeds on, each paired with the block that brought it in.
     * Neighbors that could not be removed are remembered and not looked at again.
     */
    fun <P> findCollateral(
        changed: Collection<P>,
        neighbors: (P) -> Iterable<P>,
        cannotStay: (P) -> Boolean,
        remove: (P) -> Boolean
    ): List<Pair<P, P>> {
        // Seeding the closure with the changed blocks means they are never offered to cannotStay
        // or remove.
        val closure = changed.toMutableSet()
        val immovable = mutableSetOf<P>()
        val frontier = ArrayDeque(changed)
        val dependents = mutableListOf<Pair<P, P>>()

        while (frontier.isNotEmpty()) {
            val position = frontier.removeFirst()

            neighbors(position).forEach { neighbor ->
                if (neighbor in closure || neighbor in immovable || !cannotStay(neighbor)) {
                    return@forEach
                }

                // A block that couldn't be removed is not expanded from.
                if (!remove(neighbor)) {
                    immovable += neighbor
                    return@forEach
                }

                closure += neighbor
                // Dependents come out in discovery order, so each one's support is either a
                // changed block or an earlier dependent.
                dependents += neighbor to position
                frontier += neighbor
            }
        }

        return dependents
    }

    /** Takes out the blocks left unsupported by [changed] and tracks them as air for [owner]. */
    private fun detachDependents(owner: String, changed: List<Block>) {
        val originals = mutableMapOf<Position, Original>()

        // The changed blocks were tracked before this runs, so this also returns false for them.
        fun cannotStay(position: Position): Boolean {
            // Tracked blocks are left to their owners.
            if (entries.containsKey(position)) {
                return false
            }

            // Air and liquids never need support.
            val block = position.block() ?: return false
            return !block.type.isAir && !block.isLiquid && !block.blockData.isSupported(block)
        }

        // Captures the block at [position] and clears it, returning whether it was taken.
        fun remove(position: Position): Boolean {
            val block = position.block() ?: return false
            // A block that can't be captured becomes immovable and stays where it is.
            val original = capture(block) ?: return false
            originals[position] = original

            replace(block, Material.AIR)
            return true
        }

        val dependents = findCollateral(
            changed.map(::Position),
            ::neighborsOf,
            ::cannotStay,
            ::remove,
        )

        if (dependents.isEmpty()) {
            return
        }

        // getValue can't fail: every dependent went through remove(), which recorded its original.
        val rows = dependents.map { (position, support) ->
            Triple(position, support, Entry(originals.getValue(position)))
        }

        // Persisted before anything is tracked, as in place().
        persist(rows.map { (position, _, entry) ->
            Triple(position, entry.original, Material.AIR)
        })

        // Rows are tracked in discovery order, so each support's entry already exists when its
        // dependent is added to it.
        rows.forEach { (position, support, entry) ->
            track(owner, position, entry, Material.AIR)

            // The support remembers what was taken out with it, so restoring it
            // releases these too.
            entries[support]?.collateral?.add(owner to position)
        }
    }

    /** The positions next to [position] whose chunks are loaded. */
    private fun neighborsOf(position: Position): List<Position> {
        // A world that isn't loaded has no neighbors, so nothing around it is removed.
        val world = Bukkit.getWorld(position.world) ?: return emptyList()

        return FACES.mapNotNull { face ->
            val x = position.x + face.modX
            val z = position.z + face.modZ
            // Shifting by 4 gives the chunk coordinate, rounding down: x = 17 is chunk 1 and x =
            // -1 is chunk -1. Only x and z can leave the chunk.
            if (world.isChunkLoaded(x shr 4, z shr 4)) {
                Position(position.world, x, position.y + face.modY, z)
            } else {
                null
            }
        }
    }

    /** Puts back every block [owner] still holds. */
    fun release(owner: String) {
        // Copied because releasePositions removes from this same set while it runs.
        positionsByOwner[owner]?.toList()?.let { releasePositions(owner, it) }
    }

    /** Puts back the given blocks for [owner], leaving its other work for later. */
    fun release(owner: String, blocks: List<Block>) {
        releasePositions(owner, blocks.map(::Position))
    }

    private fun releasePositions(owner: String, positions: List<Position>) {
        val released = mutableListOf<Position>()

        positions.forEach { position ->
            val entry = entries[position] ?: return@forEach

            // Read before the layers are removed, while the owner's layer may still be on top.
            val wasTop = entry.layers.lastOrNull()?.owner == owner
            if (!entry.layers.removeIf { it.owner == owner }) {
                return@forEach
            }

            positionsByOwner[owner]?.let {
                it -= position
                if (it.isEmpty()) {
                    positionsByOwner.remove(owner)
                }
            }

            // Another layer remains: show it if ours was the one on top.
            val beneath = entry.layers.lastOrNull()
            if (beneath != null) {
                if (wasTop) {
                    // The lower layer is shown without physics and without emptying the block. The
                    // database row is left as it is.
                    position.block()?.setType(beneath.material, false)
                }
                return@forEach
            }

            // The last layer is gone: restore the original, then release whatever
            // was taken out along with it.
            entries.remove(position)

            val block = position.block() ?: return@forEach
            if (restore(block, entry.original)) {
                released += position
            }

            // Each dependent is released for the owner it was tracked for, which may differ from
            // the caller.
            entry.collateral.forEach { (placer, dependent) ->
                releasePositions(placer, listOf(dependent))
            }
        }

        // Only blocks that were actually restored are marked. Collateral is marked by its own
        // recursive call.
        markReleased(released)
    }

    /** Releases every owner, clears released rows of saved worlds, and closes the connection. */
    fun shutdown() {
        // Copied because each release can remove its owner from the map.
        positionsByOwner.keys.toList().forEach(::release)

        worldsWithReleases.forEach workloop@{ uid ->
            val world = Bukkit.getWorld(uid) ?: return@workloop
            // Do not delete rollback intent that Bukkit will not write back to disk.
            if (!world.isAutoSave) {
                return@workloop
            }

            // Save the restorations before forgetting the rows that describe them.
            world.save()
            SQLite.transaction { connection ->
                connection.prepareStatement(
                    "DELETE FROM blocks WHERE world = ? AND released_at IS NOT NULL"
                ).use { statement ->
                    statement.setString(1, uid.toString())
                    statement.executeUpdate()
                }
            }
        }

        // Failures on close are ignored, and the connection is cleared either way.
        runCatching { connection?.close() }
        connection = null
    }

    private fun recover(world: World) {
        // Without an open connection, recovery is skipped and the rows stay.
        val connection = connection ?: return
        class Row(
            val position: Position,
            val original: Original,
            val placed: Set<String>,
            val released: Boolean,
        )

        val rows = buildList {
            connection.prepareStatement("SELECT * FROM blocks WHERE world = ?").use { statement ->
                statement.setString(1, world.uid.toString())

                statement.executeQuery().use { results ->
                    while (results.next()) {
                        add(Row(
                            Position(
                                world.uid,
                                results.getInt("x"),
                                results.getInt("y"),
                                results.getInt("z")
                            ),
                            Original(
                                results.getString("block_data"),
                                results.getBytes("block_entity")
                            ),
                            results.getString("placed").split(',').toSet(),
                            results.getObject("released_at") != null
                        ))
                    }
                }
            }
        }

        var recovered = 0
        val completed = rows.filter { row ->
            // Blocks tracked in this session are left to their owners.
            if (row.position in entries) {
                return@filter false
            }

            val block = world.getBlockAt(row.position.x, row.position.y, row.position.z)

            when {
                // The block has changed since; leave it alone and drop the row.
                block.type.name !in row.placed -> {
                    if (!row.released && block.blockData.asString != row.original.blockData) {
                        Log.info(
                            "&6Skipped rollback at ${row.position}: expected ${row.placed} but found " +
                                "${block.type}. Original was ${row.original.blockData}"
                        )
                    }
                    true
                }

                // Keep the row if the restore failed, so it can be retried later.
                !restore(block, row.original) -> false

                else -> {
                    recovered++
                    true
                }
            }
        }

        // Only completed rows are deleted. Failed restores and rows tracked in this session stay.
        SQLite.transaction { connection ->
            connection.prepareStatement(
                "DELETE FROM blocks WHERE world = ? AND x = ? AND y = ? AND z = ?"
            ).use { statement ->
                completed.forEach { row ->
                    setPosition(statement, row.position)
                    statement.addBatch()
                }

                statement.executeBatch()
            }
        }

        if (recovered > 0) {
            Log.info("&aRolled back $recovered block(s) in ${world.name} left over from the last session")
        }
    }

    /** Marks these rows as released, starting their retention period. */
    private fun markReleased(positions: List<Position>) {
        if (positions.isEmpty()) {
            return
        }
        positions.mapTo(worldsWithReleases, Position::world)

        val releasedAt = System.currentTimeMillis()
        SQLite.transaction { connection ->
            connection.prepareStatement(
                "UPDATE blocks SET released_at = $releasedAt " +
                    "WHERE world = ? AND x = ? AND y = ? AND z = ?"
            ).use { statement ->
                positions.forEach { position ->
                    setPosition(statement, position)
                    statement.addBatch()
                }

                statement.executeBatch()
            }
        }
    }

    /** Deletes released rows older than the retention period. */
    private fun purgeReleased() {
        // As in shutdown, a world that doesn't save itself may still hold the game blocks on disk.
        if (Bukkit.getWorlds().any { !it.isAutoSave }) return
        SQLite.transaction { connection ->
            connection.prepareStatement(
                "DELETE FROM blocks WHERE released_at < ?"
            ).use { statement ->
                statement.setLong(1, System.currentTimeMillis() - RELEASE_RETENTION_MILLIS)
                statement.executeUpdate()
            }
        }
    }

    private fun setPosition(statement: PreparedStatement, position: Position) {
        // Parameters 1 to 4 are the key in every statement. persist() binds its own columns from 5
        // on.
        statement.setString(1, position.world.toString())
        statement.setInt(2, position.x)
        statement.setInt(3, position.y)
        statement.setInt(4, position.z)
    }

    private fun capture(block: Block): Original? {
        // The block data string always covers the block itself. A structure is saved only for a
        // tile entity, whose contents the string doesn't hold.
        return runCatching {
            Original(
                block.blockData.asString,
                if (block.state is TileState) serializeBlockEntity(block) else null
            )
        }.onFailure {
            // A block that can't be captured is left alone.
            Log.info("&cCouldn't save the block at ${Position(block)}, leaving it alone: $it")
        }.getOrNull()
    }

    private fun restore(block: Block, original: Original): Boolean {
        return runCatching {
            // The block data is set first, so the saved tile entity is laid onto a block of the
            // right type.
            block.setBlockData(Bukkit.createBlockData(original.blockData), false)
            original.blockEntity?.let { placeBlockEntity(block, it) }
        }.onFailure {
            Log.info("&cCouldn't restore ${original.blockData} at ${Position(block)}: $it")
        }.isSuccess
    }

    /** Saves the block, with its tile entity, as a one-block structure. */
    private fun serializeBlockEntity(block: Block): ByteArray {
        val structures = Bukkit.getStructureManager()
        val structure = structures.createStructure()
        // Entities are left out, so only the block and its tile entity are saved.
        structure.fill(block.location, BlockVector(1, 1, 1), false)

        return ByteArrayOutputStream().use { output ->
            structures.saveStructure(output, structure)
            output.toByteArray()
        }
    }

    private fun placeBlockEntity(block: Block, bytes: ByteArray) {
        // The structure holds one block, so its first palette's first block is the saved one.
        val structure = ByteArrayInputStream(bytes).use(Bukkit.getStructureManager()::loadStructure)

        structure.palettes
            .first()
            .blocks
            .first()
            .copy(block.location)
            .update(true, false)
    }

    /** A block's location, by world id. */
    private data class Position(val world: UUID, val x: Int, val y: Int, val z: Int) {
        constructor(block: Block): this(block.world.uid, block.x, block.y, block.z)

        fun block(): Block? = Bukkit.getWorld(world)?.getBlockAt(x, y, z)

        override fun toString(): String {
            return "$x, $y, $z in $world"
        }
    }

    /** One owner's material on a block. */
    private class Layer(
        val owner: String,
        val material: Material,
    )

    /** A tracked block: its original, the layers placed on it, and what was taken out with it. */
    private class Entry(
        val original: Original,
    ) {
        val layers = mutableListOf<Layer>()

        /** The blocks taken out because this one was, with the owner they were tracked for. */
        val collateral = mutableListOf<Pair<String, Position>>()
    }

    /** The two halves of a block needed to put it back exactly as it was. */
    private class Original(
        val blockData: String,
        val blockEntity: ByteArray?,
    )
}
