package sn.inpr.ragebaitinator.utility

object TypeUtil {
    fun splitAtLength(string: String, length: Int, append: String?): List<String> {
        val strings = mutableListOf<String>()
        val words = string.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var index = 0
        var lastIndex = 0
        words.forEach { s ->
            index += s.length + 1 // Plus one for the space character we removed in the split
            // Each piece is measured from its own start, its trailing space counted, and a word
            // longer than length starts no empty piece. "aa bb cc" with length 5 gives "aa ",
            // "bb " and "cc", and each piece keeps its trailing space.
            if (index - lastIndex > length && index - s.length - 1 > lastIndex) {
                val sub = string.substring(lastIndex, index - s.length - 1)
                strings.add("${append ?: ""}$sub")
                lastIndex = index - s.length - 1
            }
        }
        val sub = string.substring(lastIndex)
        strings.add("${append ?: ""}$sub")
        return strings
    }
}
