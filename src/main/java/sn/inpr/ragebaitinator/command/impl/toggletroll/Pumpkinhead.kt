/*
 * Gives a target player a pumpkin helmet that exists only in packets, while their real helmet
 * stays untouched on the server. The target's entity id goes into wearers on init, and show pushes
 * the pumpkin to the player and to their viewers. While the id is in the set, onPacketSend
 * rewrites every outgoing helmet update, and onInventoryClick blocks clicks on the real helmet
 * slot. Removal drops the id first, then re-sends the real helmet.
 */
package sn.inpr.ragebaitinator.command.impl.toggletroll

import com.github.retrooper.packetevents.event.PacketSendEvent
import com.github.retrooper.packetevents.protocol.item.ItemStack
import com.github.retrooper.packetevents.protocol.item.type.ItemTypes
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import com.github.retrooper.packetevents.protocol.player.Equipment
import com.github.retrooper.packetevents.protocol.player.EquipmentSlot
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityEquipment
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSetPlayerInventory
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSetSlot
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWindowItems

import io.github.retrooper.packetevents.util.SpigotConversionUtil

import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType

import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.listeners.InventoryClickSubscriber
import sn.inpr.ragebaitinator.listeners.PacketEventSendSubscriber
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.sendPacket

@CommandInfo(
    name = "pumpkinhead",
    description = "Can't see a thing. Puts a (client-side) pumpkin on a player's head.",
    category = CommandInfo.Category.ILLUSIONS,
    attributes = [CommandInfo.Attribute.LOGOUT, CommandInfo.Attribute.DEATH],
    icon = Material.CARVED_PUMPKIN
)
class Pumpkinhead : BaseToggleTroll(), PacketEventSendSubscriber, InventoryClickSubscriber {
    private companion object {
        const val HELMET_MENU_SLOT = 5
        const val HELMET_INVENTORY_SLOT = 39
    }

    /**
     * Entity ids of current wearers. It is a concurrent set because the packet handler reads it
     * while init and removal write to it.
     */
    private val wearers = ConcurrentHashMap.newKeySet<Int>()

    /**
     * Builds a new stack on each call, so no two packets share one instance.
     */
    private fun pumpkin() = ItemStack.builder()
        .type(ItemTypes.CARVED_PUMPKIN)
        .amount(1)
        .build()


    override fun init(sender: CommandSender, target: RbPlayer, args: Args): String {
        // The id is added before show, so any inventory refresh sent from now on is also rewritten
        // to the pumpkin.
        wearers.add(target.entityId)
        show(target, pumpkin())
        return placeholdersOr("init", "%prefix% %c1%%player% %c2%now has a pumpkin on their head", target).toString()
    }

    override fun deinit(sender: CommandSender, target: RbPlayer) = placeholdersOr("deinit", "%prefix% %c1%%player% %c2%has taken the pumpkin off", target).toString()

    override fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {
        // The id is removed before show runs, so onPacketSend leaves the restoring packets alone
        // and does not turn them back into a pumpkin.
        wearers.remove(player.entityId)
        if (!player.isOnline || reason == RemoveReason.LOGOUT) return

        // A null helmet becomes AIR, so the client's slot is cleared rather than left holding the
        // pumpkin.
        val helmet = player.helmet ?: org.bukkit.inventory.ItemStack(Material.AIR)
        show(player, SpigotConversionUtil.fromBukkitItemStack(helmet))
    }

    private fun show(player: RbPlayer, helmet: ItemStack) {
        // The player sees their own helmet through inventory slot 39, and other players see it
        // through the equipment packet below.
        player.sendPacket(WrapperPlayServerSetPlayerInventory(HELMET_INVENTORY_SLOT, helmet))
        val helmetEquipment = WrapperPlayServerEntityEquipment(
            player.entityId,
            listOf(Equipment(EquipmentSlot.HELMET, helmet))
        )

        player.viewers(false).sendPacket(helmetEquipment)
    }

    override fun onPacketSend(event: PacketSendEvent) {
        // Cheap exit that skips packet decoding while nobody wears a pumpkin.
        if (wearers.isEmpty()) return

        val packetType = event.packetType
        if (packetType === PacketType.Play.Server.SET_PLAYER_INVENTORY) {
            if (!wearers.contains(event.user.entityId)) return

            val packet = WrapperPlayServerSetPlayerInventory(event)
            if (packet.slot != HELMET_INVENTORY_SLOT) return

            packet.stack = pumpkin()
        } else if (packetType === PacketType.Play.Server.SET_SLOT) {
            if (!wearers.contains(event.user.entityId)) return

            val packet = WrapperPlayServerSetSlot(event)
            // Window 0 is the player's own inventory menu, where slot 5 is the helmet slot. Other
            // windows use other slot layouts, so they are skipped.
            if (packet.windowId != 0 || packet.slot != HELMET_MENU_SLOT) return

            packet.item = pumpkin()
        } else if (packetType === PacketType.Play.Server.WINDOW_ITEMS) {
            if (!wearers.contains(event.user.entityId)) return

            val packet = WrapperPlayServerWindowItems(event)
            // The size check makes sure index 5 exists before it is replaced.
            if (packet.windowId != 0 || packet.items.size <= HELMET_MENU_SLOT) return

            packet.items.toMutableList().apply {
                set(HELMET_MENU_SLOT, pumpkin())
                packet.items = this
            }
        } else if (packetType === PacketType.Play.Server.ENTITY_EQUIPMENT) {
            val packet = WrapperPlayServerEntityEquipment(event)
            // This check uses the packet's entity id, not the receiving user, so every viewer of a
            // wearer sees the pumpkin.
            if (!wearers.contains(packet.entityId)) return

            // Any helmet entry is dropped and a pumpkin is appended. For example, [MAIN_HAND
            // sword, HELMET diamond] becomes [MAIN_HAND sword, HELMET pumpkin], and [CHEST iron]
            // gains a helmet entry.
            val equipmentWithoutHelmet = packet.equipment.filter { it.slot != EquipmentSlot.HELMET }
            packet.equipment = equipmentWithoutHelmet + Equipment(EquipmentSlot.HELMET, pumpkin())
        }
    }

    override fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return

        // The click is cancelled only for a wearer clicking armor slot 39 of their own inventory,
        // so the real helmet cannot be taken or swapped.
        event.cancelIf(wearers.contains(player.entityId) && event.clickedInventory == player.inventory && event.slotType == InventoryType.SlotType.ARMOR && event.slot == HELMET_INVENTORY_SLOT)
    }
}
