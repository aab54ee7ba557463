/*
 * Looks up classes by name through the plugin's class loader without initialising them, lists the
 * classes in a package of the plugin's own jar, and resolves Material constants by field name,
 * caching the result per name. getClassesInPackage joins the listing to getClass and keeps only
 * classes assignable to T. A failed lookup comes back as null instead of an exception; only the
 * listing functions pass on I/O and URI errors.
 */
package sn.inpr.ragebaitinator.utility

import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.util.jar.JarFile
import org.bukkit.Material
import sn.inpr.ragebaitinator.Main

object Reflection {
    /**
     * Also stores null for names that failed, so a missing material is looked up only once.
     */
    private val materialCache = hashMapOf<String, Material?>()

    fun getClass(name: String?) =
        runCatching {
            // Passing false for initialise keeps static initialisers from running. Any failure, a
            // null name included, yields null.
            Class.forName(name, false, Main::class.java.classLoader)
        }.getOrNull()

    @Throws(IOException::class, URISyntaxException::class)
    fun getClassNamesInPackage(packageName: String): List<String> {
        val classes = mutableListOf<String>()
        val prefix = "${packageName.replace('.', '/')}/"
        val code = Main.Companion::class.java.protectionDomain.codeSource
        val url = code.location
        val file = File(url.toURI())
        // When the code source is a directory rather than a jar, nothing is read and the list
        // comes back empty.
        if (file.isFile) {
            JarFile(file).use { jar ->
                val enumeration = jar.entries()
                while (enumeration.hasMoreElements()) {
                    val entry = enumeration.nextElement()
                    // Names containing $ belong to nested or anonymous classes and are skipped.
                    // Subpackages match too, because only the prefix is tested.
                    if (entry.name.endsWith(".class") && entry.name.startsWith(prefix) && !entry.name.contains("$")) {
                        classes.add(entry.name.replace('/', '.').removeSuffix(".class"))
                    }
                }
            }
        }
        return classes
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class, URISyntaxException::class)
    inline fun <reified T : Any> getClassesInPackage(packageName: String): List<Class<T>> {
        val classes = mutableListOf<Class<T>>()
        val names = getClassNamesInPackage(packageName)
        names.forEach {
            val clazz = getClass(it) ?: return@forEach
            if (T::class.java.isAssignableFrom(clazz)) classes.add(clazz as Class<T>) // safe as it checks
        }
        return classes.toList()
    }

    fun getOBClass(name: String?) = getClass("org.bukkit.$name")

    fun getMaterial(name: String): Material? {
        try {
            // Uses containsKey rather than a null check, so a cached miss returns null without
            // another lookup.
            if (materialCache.containsKey(name)) return materialCache[name]
            val clazz = getOBClass("Material")
            // A field whose value is not a Material gives null here and is not cached.
            return clazz?.let {
                (clazz.getField(name)[Material::class.java] as? Material)?.also { material ->
                    materialCache[name] = material
                }
            }
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        }
        // Reached only after one of the caught exceptions, and that miss is cached.
        materialCache[name] = null
        return null
    }
}
