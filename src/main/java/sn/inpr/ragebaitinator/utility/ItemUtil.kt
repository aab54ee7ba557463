/*
 * Mutates the given ItemMeta in place: makeGlow adds a hidden level-1 enchantment, and
 * hideTooltips adds every ItemFlag.
 */
package sn.inpr.ragebaitinator.utility

import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.meta.ItemMeta

object ItemUtil {
  fun makeGlow(meta: ItemMeta) {
    meta.addEnchant(Enchantment.PROTECTION, 1, true)
    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS)
  }

  fun hideTooltips(meta: ItemMeta) {
    meta.addItemFlags(*ItemFlag.entries.toTypedArray())
  }
}
