package sn.inpr.ragebaitinator.utility

object TypeUtil {
    fun splitAtLength(string: String, length: Int, append: String?): List<String> {
        val strings = mutableListOf<String>()
        val words = string.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var index = 0
        var lastIndex = 0
        words.forEach { s ->
            index += s.length + 1 // Plus one for the space character we removed in the split
            // Limits are cumulative from the start of the string: piece n must end before length *
            // n. "aa bb cc" with length 5 gives "aa " and "bb cc", and each piece keeps its
            // trailing space.
            if (index > (length * (strings.size + 1))) {
                val sub = string.substring(lastIndex, index - s.length - 1)
                strings.add("${append}$sub")
                lastIndex = index - s.length - 1
            }
        }
        val sub = string.substring(lastIndex)
        strings.add("${append}$sub")
        return strings
    }
}
