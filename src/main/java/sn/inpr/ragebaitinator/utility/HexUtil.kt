/*
 * Expands %#rrggbb% and %#rgb% markers, and comma-separated gradient markers, into bungee
 * ChatColor codes after alternate color characters are translated. hexify applies gradients before
 * single colors and leaves text untouched on servers older than 1.16. gradient makes two passes:
 * one counts visible non-whitespace characters, and the other gives each character an interpolated
 * color while keeping existing codes.
 */
package sn.inpr.ragebaitinator.utility

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion

import kotlin.math.roundToInt

import net.md_5.bungee.api.ChatColor

object HexUtil {
  private const val HEX = "#(?:[0-9a-fA-F]{6}|[0-9a-fA-F]{3})"
  private val regularPattern = Regex("%($HEX)%")
  /**
   * The gradient body ends at the next color, reset or hex code, or at another %# marker.
   */
  private val gradientPattern = Regex("%($HEX(?:,$HEX)+)%((?:(?!§[0-9a-fA-FrRxX]|%#).)*)", RegexOption.DOT_MATCHES_ALL)
  private val hexDigits = Regex("(?:§[0-9a-fA-F]){6}")

  /**
   * Returns the span of a code at index: 14 for §x followed by six §digit pairs, 2 for any other
   * §-code, and 0 for plain text or a trailing §.
   */
  private fun codeLength(text: String, index: Int): Int = when {
    text[index] != '§' || index + 1 >= text.length -> 0
    text[index + 1] in "xX" && index + 14 <= text.length && hexDigits.matchesAt(text, index + 2) -> 14
    else -> 2
  }

  private fun rgb(hex: String): IntArray {
    val value = oneToTwo(hex)
    return intArrayOf(value.substring(1, 3).toInt(16), value.substring(3, 5).toInt(16), value.substring(5, 7).toInt(16))
  }

  fun gradient(colors: List<String>, text: String): String {
    if (colors.isEmpty()) return text
    val stops = colors.map(HexUtil::rgb)
    val visible = run {
      var count = 0
      var index = 0
      while (index < text.length) {
        val length = codeLength(text, index)
        if (length == 0 && !text[index].isWhitespace()) count++
        index += maxOf(length, 1)
      }
      count
    }
    val out = StringBuilder()
    val formats = StringBuilder()
    var fixed = false
    var seen = 0
    var index = 0
    while (index < text.length) {
      val length = codeLength(text, index)
      if (length > 0) {
        val code = text.substring(index, index + length)
        when (code[1].lowercaseChar()) {
          'r' -> {
            formats.setLength(0)
            fixed = false
          }
          in "klmno" -> formats.append(code)
          else -> {
            formats.setLength(0)
            fixed = true
          }
        }
        out.append(code)
        index += length
        continue
      }
      val space = text[index].isWhitespace()
      // After a plain color code, text is left alone until §r. Whitespace is colored only while
      // k-o formats are active and it is not a newline, and those formats are re-appended after
      // each color.
      if (!fixed && (!space || formats.isNotEmpty() && text[index] != '\n')) {
        // With 3 stops and 5 visible characters, the fourth (seen=3) gives progress 0.75, position
        // 1.5, left 1, amount 0.5, which is halfway between stops 1 and 2.
        val progress = if (visible <= 1) 0.0 else minOf(seen / (visible - 1).toDouble(), 1.0)
        val position = progress * (stops.size - 1)
        val left = minOf(position.toInt(), maxOf(stops.size - 2, 0))
        val right = minOf(left + 1, stops.size - 1)
        val amount = position - left
        val color = (0..2).map { channel -> (stops[left][channel] * (1 - amount) + stops[right][channel] * amount).roundToInt() }
        out.append(ChatColor.of(java.lang.String.format("#%02x%02x%02x", color[0], color[1], color[2]))).append(formats)
      }
      out.append(text[index])
      if (!space) seen++
      index++
    }
    return out.toString()
  }

  /** `#fff -> #ffffff` */
  fun oneToTwo(input: String): String = if (input.count() == 4) "#${input[1]}${input[1]}${input[2]}${input[2]}${input[3]}${input[3]}" else input

  fun hexify(input: String): String {
    if (PacketEvents.getAPI().serverManager.version.isOlderThan(ServerVersion.V_1_16)) return input

    val base = gradientPattern.replace(input) { match ->
      gradient(match.groupValues[1].split(","), match.groupValues[2])
    }

    return regularPattern.replace(base) { result -> ChatColor.of(oneToTwo(result.groupValues[1])).toString() }
  }

  fun hexifyAndColorCode(altColorChar: Char, textToTranslate: String) = hexify(ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate) ?: textToTranslate)

  fun hexifyAndColorCode(textToTranslate: String) = hexifyAndColorCode('&', textToTranslate)
}
