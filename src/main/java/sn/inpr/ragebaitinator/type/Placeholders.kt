/*
 * Fills %name% tokens in a message with values. The values start with the plugin prefix, version
 * and name and three language colours, before callers add their own.
 */
package sn.inpr.ragebaitinator.type

import sn.inpr.ragebaitinator.Main

class Placeholders(val original: String) {
    private val placeholders: MutableMap<String, String> = mutableMapOf()

    init {
        put("prefix", Main.language.prefix)
        put("version", Main.instance().description.version)
        put("plugin", Main.instance().description.name)
        put("c1", Main.language.primaryColor)
        put("c2", Main.language.secondaryColor)
        put("c3", Main.language.tertiaryColor)
    }

    constructor(key: String, default: String): this(Main.language.stringOr(key, default))
    constructor(key: String, default: List<String>): this(Main.language.stringOr(key, default))

    /**
     * Returns this so calls can chain. A later put with the same key replaces the earlier value,
     * built-in ones included.
     */
    fun put(key: String, value: String): Placeholders { placeholders[key] = value; return this }
    fun put(key: String, value: Any): Placeholders = put(key, value.toString())

    override fun toString(): String {
        // A key with no value stays as written. With score put as 5, "%c1%Score: %score% %rank%"
        // gets its colour and 5 but keeps %rank%.
        return placeholdersRegex.replace(original) { match ->
            val key = match.groupValues[1]
            placeholders[key] ?: match.value
        }
    }

    companion object {
        // A name holds no whitespace, so a stray percent as in "50% off %player%" pairs with none.
        internal val placeholdersRegex = Regex("%([^%\\s]+)%")
    }
}
