package sn.inpr.ragebaitinator

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration

/**
 * A YAML file in the data folder, copied from the jar when it is missing. Keys are dotted paths,
 * such as "commands.help.pageSize".
 */
open class Configuration(private val fileName: String) {
    private var yaml = YamlConfiguration()

    init {
        reload()
    }

    fun reload() {
        val file = File(Main.instance().dataFolder, fileName)
        if (!file.exists()) Main.instance().saveResource(fileName, false)
        yaml = YamlConfiguration.loadConfiguration(file)
    }

    /**
     * A list is read as its lines joined into one multi-line text. Null when the key is absent.
     */
    fun getString(key: String): String? = when (val value = yaml.get(key)) {
        null -> null
        is List<*> -> value.joinToString("\n")
        else -> value.toString()
    }

    fun stringOr(key: String, default: String) = getString(key) ?: default
    fun stringOr(key: String, default: List<String>) = getString(key) ?: default.joinToString("\n")

    fun intOr(key: String, default: Int) = yaml.getInt(key, default)
}
