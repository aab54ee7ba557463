/*
 * Sends colored text, with placeholders expanded when PAPI is present, to a command sender. Every
 * overload funnels into the first send by mapping an RbPlayer to its bukkit player and
 * Placeholders to its string.
 */
package sn.inpr.ragebaitinator.utility

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

import sn.inpr.ragebaitinator.integrations.PAPI
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.type.RbPlayer

object ChatUtil {

  /**
   * Color codes are translated before PAPI parsing, so text inserted by placeholders is not
   * color-translated here. A null target is passed to PAPI.parse unchanged.
   */
  fun send(sender: CommandSender, target: Player?, message: String) {
    sender.sendMessage(
      HexUtil.hexifyAndColorCode(message).let { str ->
        if (PAPI.present) PAPI.parse(target, str)
        else str
      }
    )
  }

  /** Sender, target, placeholders */
  fun send(sender: CommandSender, target: Player?, placeholders: Placeholders) = send(sender, target, placeholders.toString())

  /** Sender, target, message */
  fun send(sender: CommandSender, target: RbPlayer?, message: String) = send(sender, target?.bukkit, message)

  /** Sender, target, placeholders */
  fun send(sender: CommandSender, target: RbPlayer?, placeholders: Placeholders) = send(sender, target?.bukkit, placeholders)

  /** Sender, message */
  fun send(sender: CommandSender, message: String) = send(sender, null as Player?, message)

  /** Sender, placeholders */
  fun send(sender: CommandSender, placeholders: Placeholders) = send(sender, null as Player?, placeholders.toString())
}
