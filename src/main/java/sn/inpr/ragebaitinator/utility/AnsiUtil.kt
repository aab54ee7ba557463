/*
 * Converts section-sign formatting codes into ANSI terminal escape sequences. Six-digit hex runs
 * become 24-bit foreground colors first, then each single code is swapped using the fixed table.
 * translateAltColorCode runs the text through HexUtil before this, so alternate codes arrive in
 * section-sign form.
 */
package sn.inpr.ragebaitinator.utility

object AnsiUtil {
  private val hexCode = Regex("\u00A7[xX]((?:\u00A7[0-9a-fA-F]){6})")

  private fun hexToAnsi(result: MatchResult): String {
    // Group 1 is something like §f§f§0§0§8§0, and stripping the signs leaves ff0080, which becomes
    // 38;2;255;0;128.
    val hex = result.groupValues[1].replace("§", "")
    return "\u001b[38;2;${hex.substring(0, 2).toInt(16)};" +
           "${hex.substring(2, 4).toInt(16)};" +
           "${hex.substring(4, 6).toInt(16)}m"
  }

  private val escapes = mapOf(
    "§0" to "\u001b[30m",
    "§1" to "\u001b[34m",
    "§2" to "\u001b[32m",
    "§3" to "\u001b[36m",
    "§4" to "\u001b[31m",
    "§5" to "\u001b[35m",
    "§6" to "\u001b[33m",
    "§7" to "\u001b[37m",
    "§8" to "\u001b[90m",
    "§9" to "\u001b[94m",
    "§a" to "\u001b[92m",
    "§b" to "\u001b[96m",
    "§c" to "\u001b[91m",
    "§d" to "\u001b[95m",
    "§e" to "\u001b[93m",
    "§f" to "\u001b[97m",
    "§k" to "\u001b[8m",
    "§l" to "\u001b[1m",
    "§m" to "\u001b[9m",
    "§n" to "\u001b[4m",
    "§o" to "\u001b[3m",
    "§r" to "\u001b[0m",
  )

  /**
   * Hex runs are replaced before the table so their digit codes are not rewritten as single
   * colors.
   */
  fun translate(string: String): String = escapes.entries.fold(hexCode.replace(string, ::hexToAnsi)) { acc, entry -> acc.replace(entry.key, entry.value) }

  fun translateAltColorCode(altCodeChar: Char, string: String) = translate(HexUtil.hexifyAndColorCode(altCodeChar, string))

}
