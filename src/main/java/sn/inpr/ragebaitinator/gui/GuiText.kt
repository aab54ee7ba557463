package sn.inpr.ragebaitinator.gui

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.utility.HexUtil
import sn.inpr.ragebaitinator.utility.TypeUtil

object GuiText {

    /**
     * Matches a trimmed line that is one placeholder and nothing else, e.g. "%lore%".
     */
    private val onlyAPlaceholder = Regex("^%([^%]+)%$")

    /**
     * Resolvable irrespective of the caller's placeholder context: plugin
     * metadata and the chat colors.
     */
    private fun builtIn(name: String): String? {
        return when (name) {
            "plugin" -> protect(Main.instance().description.name)
            "prefix" -> Main.language.prefix
            "c1" -> Main.language.primaryColor
            "c2" -> Main.language.secondaryColor
            "c3" -> Main.language.tertiaryColor
            "version" -> protect(Main.instance().description.version)
            else -> null
        }
    }


    /**
     * Turns & and % into private-use characters so substituted values are neither color-translated
     * nor matched again as placeholders. For example, "50%" stays "50%" instead of starting a new
     * placeholder. restore undoes this after coloring.
     */
    private fun protect(value: String): String {
        return value.replace('&', '\uE000').replace('%', '\uE001')
    }

    private fun restore(text: String): String {
        return text.replace('\uE000', '&').replace('\uE001', '%')
    }

    private fun fill(template: String, values: Array<out Pair<String, String>>): String {
        val filled = Placeholders.placeholdersRegex.replace(template) { match ->
            val name = match.groupValues[1]
            // Caller values win over built-ins; an unknown name such as "%foo%" is left as
            // written.
            values.firstOrNull { it.first == name }?.second?.let { protect(it) }
                ?: builtIn(name)
                ?: match.value
        }

        // Coloring runs before restore, so only template text and unprotected built-ins like
        // prefix get color codes.
        return restore(HexUtil.hexifyAndColorCode(filled))
    }

    fun text(key: String, vararg values: Pair<String, String>): String {
        return fill(Main.language.stringOr(key, ""), values)
    }

    /**
     * A value spanning multiple lines. [multiline] maps placeholder names to
     * implicit lines: when a line is that placeholder alone, it is replaced by
     * the implicit lines (and disappears when there are none). Placeholders
     * inline with other text keep their single-line behavior.
     */
    fun lines(
        key: String,
        vararg values: Pair<String, String>,
        multiline: Map<String, List<String>> = emptyMap(),
    ): MutableList<String> {
        val raw = Main.language.stringOr(key, "")

        return mutableListOf<String>().apply {
            // A missing or empty key gives an empty list, not one blank line.
            if (raw.isEmpty()) {
                return@apply
            }

            for (line in raw.split("\n")) {
                val name = onlyAPlaceholder.matchEntire(line.trim())?.groupValues?.get(1)
                val multilineValue = name?.let { multiline[it] }
                // Implicit lines are added as given, without filling or coloring; an empty list
                // drops the line.
                if (multilineValue != null) {
                    addAll(multilineValue)
                    continue
                }

                add(fill(line, values))
            }
        }
    }

    fun wrap(text: String, length: Int = 50): List<String> {
        return TypeUtil.splitAtLength(text, length, Main.language.secondaryColor)
            .map { HexUtil.hexifyAndColorCode(it) }
    }
}
