/*
 * Shared helpers for mob trolls built on packetevents entity types. mobParam builds an optional,
 * strictly completed string parameter listing every non-abstract insentient type. resolve turns
 * user input back into such a type.
 */
package sn.inpr.ragebaitinator.command.def.common

import com.github.retrooper.packetevents.protocol.entity.type.EntityType
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes

import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.Param

abstract class BaseMobTroll : BaseToggleTroll() {
    protected companion object {
        const val MC_NAMESPACE = "minecraft:"
        const val LAST_SHARED_INDEX = 15
        
        fun mobParam(purpose: String, description: String, default: String = "creeper"): Param<String> =
            Param(
                String::class, purpose, description, true,
                getMobsAsStrings(), true, emptyList(), default
            )
        
        fun resolve(name: String): EntityType? {
            val name = sanitize(name)
            // Tries the namespaced name first, then the bare one, and lookup errors count as no
            // match. Example: "Minecraft:Zombie" sanitizes to "zombie" and is first looked up as
            // "minecraft:zombie".
            return listOf(MC_NAMESPACE + name, name).firstNotNullOfOrNull { runCatching { EntityTypes.getByName(it) }.getOrNull() }
        }
        
        fun getMobsAsStrings(): List<String> =
            EntityTypes.values().filter { EntityTypes.isTypeInstanceOf(it, EntityTypes.ABSTRACT_INSENTIENT) }
                .map { it.name.key }.filter { !it.startsWith("abstract_") }
        
        fun isMob(type: EntityType): Boolean = EntityTypes.isTypeInstanceOf(type, EntityTypes.ABSTRACT_INSENTIENT)
        
        fun sanitize(input: String): String = input.lowercase().removePrefix(MC_NAMESPACE)
    }
}
