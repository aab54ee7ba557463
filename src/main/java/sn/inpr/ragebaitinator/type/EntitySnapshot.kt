/*
 * Records an entity's properties by reflection and writes them back onto the same entity or
 * another one. A property qualifies only if it has a getter and a setter of the same primitive,
 * enum, String or Vector type. The getter and setter lists are built once per runtime entity class
 * and kept in shared caches. The snapshot captures when it is constructed. restoreOn then calls
 * each setter with the value stored under the same property name.
 */
package sn.inpr.ragebaitinator.type

import java.lang.reflect.Method
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.Entity
import org.bukkit.util.Vector

class EntitySnapshot(val entity: Entity) {
    data class Field(val entity: Entity, val value: Any?)
    data class FieldMethod(val name: String, val method: Method)
    /**
     * Keyed by property name, for example "CustomName" from getCustomName, so capture and
     * restoreOn meet on the same key.
     */
    private val fields = mutableMapOf<String, Field>()

    private fun isSnapshotable(type: Class<*>) = type.isPrimitive || type.isEnum || type in setOf(String::class.java, Vector::class.java)

    val getterMethods: List<FieldMethod>
        get() {
            /**
             * The list depends only on the runtime class, so every snapshot of that class reuses
             * one result.
             */
            entityGetMethodCache[entity.javaClass]?.let { return it }
            val methods = entity.javaClass.methods
                .asSequence()
                .filterNot { it.isAnnotationPresent(java.lang.Deprecated::class.java) }
                .filter { isSnapshotable(it.returnType) }
                .filter { it.parameterCount == 0 }
                .filter { it.name != "getClass" }
                .filter { method -> listOf("get", "is").any { method.name.startsWith(it) } }
                .filter { method ->
                    val setterName = "set${method.name.removePrefix("get").removePrefix("is")}"
                    // A getter is kept only when a one-argument setter takes exactly its return
                    // type, so a boolean isX needs setX(boolean).
                    entity.javaClass.methods.any { it.name == setterName && it.parameterCount == 1 && it.parameterTypes[0] == method.returnType }}
                .sortedBy(Method::getName)
                .map { FieldMethod(it.name.removePrefix("get").removePrefix("is").replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase(Locale.ROOT) else c.toString() }, it) }
                .filter { field -> methodBlacklist.none { it == field.name } }
                .toList()
            entityGetMethodCache[entity.javaClass] = methods
            return methods
        }

    val setterMethods: List<FieldMethod>
        get() {
            entitySetMethodCache[entity.javaClass]?.let { return it }
            val methods = entity.javaClass.methods
                .asSequence()
                .filterNot { it.isAnnotationPresent(java.lang.Deprecated::class.java) }
                .filter { it.parameterCount == 1 }
                .filter { it.name.startsWith("set") }
                .filter { method ->
                    val property = method.name.removePrefix("set")
                    val paramType = method.parameterTypes[0]
                    // Applies the same pairing rule from the setter side, so both lists describe
                    // matching properties.
                    entity.javaClass.methods.any {
                        it.parameterCount == 0
                                && (it.name == "get$property" || it.name == "is$property")
                                && isSnapshotable(it.returnType)
                                && it.returnType == paramType
                    }
                }
                .sortedBy(Method::getName)
                .map { FieldMethod(it.name.removePrefix("set").replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase(Locale.ROOT) else c.toString() }, it) }
                .filter { field -> methodBlacklist.none { it == field.name } }
                .toList()
            entitySetMethodCache[entity.javaClass] = methods
            return methods
        }

    companion object {
        /**
         * Matched against the name after prefix stripping, so these properties are neither
         * captured nor restored.
         */
        val methodBlacklist = setOf("Handle", "Velocity", "Health") // no restoring ever
        val entityGetMethodCache = ConcurrentHashMap<Class<out Entity>, List<FieldMethod>>()
        val entitySetMethodCache = ConcurrentHashMap<Class<out Entity>, List<FieldMethod>>()
    }

    /**
     * Runs after fields is initialised because it is declared later in the class body.
     */
    init { capture() }

    fun capture() {
        // A getter that throws is skipped, so its property stays absent from fields instead of
        // being stored as null.
        getterMethods.forEach { field ->
            runCatching { fields[field.name] = Field(entity, field.method.invoke(entity)) }
        }
    }

    fun restoreOn(targetEntity: Entity) {
        setterMethods.forEach { field ->
            // A property whose value was never captured is left as it is, not set to null.
            val captured = fields[field.name] ?: return@forEach
            // Failures are swallowed, including a method of the source class that does not apply
            // to a target of another class, so the remaining properties are still restored.
            runCatching { field.method.invoke(targetEntity, captured.value) }
        }}

    fun restore() = restoreOn(entity)
}
