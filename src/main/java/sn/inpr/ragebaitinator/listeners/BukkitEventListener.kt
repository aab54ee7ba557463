/*
 * Relays Bukkit server events to the plugin's registered commands and GUI menus, and clears toggle
 * trolls that end when a player logs out or dies. Each annotated handler forwards its event into
 * interceptBukkitEvent, except the teleport monitor, which has its own loop. That method walks
 * CommandManager.commands and calls every subscriber callback whose interface matches the event's
 * runtime type. It then offers join and quit events to GuiHandler.menus. Only after those calls
 * does it remove affected players from toggle trolls, so subscribers still see a quitting or dying
 * player while the player is enrolled.
 */
package sn.inpr.ragebaitinator.listeners

import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.AreaEffectCloudApplyEvent
import org.bukkit.event.entity.EntityChangeBlockEvent
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.entity.EntityRegainHealthEvent
import org.bukkit.event.entity.EntityResurrectEvent
import org.bukkit.event.entity.EntityShootBowEvent
import org.bukkit.event.entity.EntityToggleGlideEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.entity.PotionSplashEvent
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.event.entity.ProjectileLaunchEvent
import org.bukkit.event.inventory.FurnaceStartSmeltEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerBedEnterEvent
import org.bukkit.event.player.PlayerBucketEmptyEvent
import org.bukkit.event.player.PlayerBucketFillEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerExpChangeEvent
import org.bukkit.event.player.PlayerFishEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.event.player.PlayerItemDamageEvent
import org.bukkit.event.player.PlayerItemHeldEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.bukkit.event.player.PlayerVelocityEvent

import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.RemoveReason
import sn.inpr.ragebaitinator.gui.GuiHandler

/**
 * Kept as a singleton holding no state of its own; every list it reads lives in CommandManager and
 * GuiHandler, so adding a command or menu needs no change here, only the matching subscriber
 * interface.
 */
object BukkitEventListener : Listener {
    /**
     * Calls removePlayer with the given reason on each toggle troll whose info lists the
     * attribute, whether or not the player is enrolled in it; handling a player who is absent is
     * left to removePlayer.
     */
    fun removeToggleTrollsWithAttribute(player: Player, attribute: CommandInfo.Attribute, reason: RemoveReason) {
        // The filter is rebuilt from CommandManager.toggleTrolls on every call, so trolls
        // registered later are covered with no extra bookkeeping.
        CommandManager.toggleTrolls
            .filter { it.info.attributes.contains(attribute) }
            .forEach { it.removePlayer(player, reason) }
    }

    /**
     * Dispatches one event in three passes, commands first, then menus, then toggle cleanup; a
     * command implementing several subscriber interfaces gets one callback for each interface the
     * event matches, in the order the checks are written.
     */
    fun interceptBukkitEvent(event: Event) {
        // Commands are visited in the iteration order of CommandManager.commands, so two commands
        // reacting to the same event act in that order, and a later one sees any change, such as
        // cancellation, made by an earlier one.
        for (command in CommandManager.commands) {
            // Each check is a separate if rather than an else branch, because an event can match
            // more than one type; a PlayerDeathEvent, for example, is also an EntityDeathEvent.
            if (command is PlayerJoinSubscriber && event is PlayerJoinEvent) {
                command.onPlayerJoin(event)
            }
            if (command is PlayerQuitSubscriber && event is PlayerQuitEvent) {
                command.onPlayerQuit(event)
            }
            if (command is AsyncPlayerChatSubscriber && event is AsyncPlayerChatEvent) {
                command.onAsyncPlayerChat(event)
            }
            // PlayerTeleportEvent extends PlayerMoveEvent, so this check also passes for teleports
            // forwarded by onPlayerTeleport and move subscribers receive those as well.
            if (command is PlayerMoveSubscriber && event is PlayerMoveEvent) {
                command.onPlayerMove(event)
            }
            if (command is PlayerVelocitySubscriber && event is PlayerVelocityEvent) {
                command.onPlayerVelocity(event)
            }
            if (command is PlayerInteractSubscriber && event is PlayerInteractEvent) {
                command.onPlayerInteract(event)
            }
            if (command is BlockBreakSubscriber && event is BlockBreakEvent) {
                command.onBlockBreak(event)
            }
            if (command is BlockPlaceSubscriber && event is BlockPlaceEvent) {
                command.onBlockPlace(event)
            }
            if (command is PlayerBucketEmptySubscriber && event is PlayerBucketEmptyEvent) {
                command.onPlayerBucketEmpty(event)
            }
            if (command is PlayerBucketFillSubscriber && event is PlayerBucketFillEvent) {
                command.onPlayerBucketFill(event)
            }
            // Placed before the plain damage check: for a hit by another entity, a command
            // implementing both interfaces receives onEntityDamageByEntity first and then
            // onEntityDamage with the same event object.
            if (command is EntityDamageByEntitySubscriber && event is EntityDamageByEntityEvent) {
                command.onEntityDamageByEntity(event)
            }
            if (command is EntityDamageSubscriber && event is EntityDamageEvent) {
                command.onEntityDamage(event)
            }
            // A player's death satisfies both this check and the EntityDeathEvent one below, so a
            // command implementing both interfaces gets onPlayerDeath first, then onEntityDeath.
            if (command is PlayerDeathSubscriber && event is PlayerDeathEvent) {
                command.onPlayerDeath(event)
            }
            if (command is EntityDeathSubscriber && event is EntityDeathEvent) {
                command.onEntityDeath(event)
            }
            if (command is EntityRegainHealthSubscriber && event is EntityRegainHealthEvent) {
                command.onEntityRegainHealth(event)
            }
            if (command is EntityResurrectSubscriber && event is EntityResurrectEvent) {
                command.onEntityResurrect(event)
            }
            if (command is PlayerRespawnSubscriber && event is PlayerRespawnEvent) {
                command.onPlayerRespawn(event)
            }
            if (command is EntityShootBowSubscriber && event is EntityShootBowEvent) {
                command.onEntityShootBow(event)
            }
            if (command is EntityPickupItemSubscriber && event is EntityPickupItemEvent) {
                command.onEntityPickupItem(event)
            }
            if (command is ProjectileLaunchSubscriber && event is ProjectileLaunchEvent) {
                command.onProjectileLaunch(event)
            }
            if (command is ProjectileHitSubscriber && event is ProjectileHitEvent) {
                command.onProjectileHit(event)
            }
            if (command is EntityExplodeSubscriber && event is EntityExplodeEvent) {
                command.onEntityExplode(event)
            }
            if (command is PlayerItemConsumeSubscriber && event is PlayerItemConsumeEvent) {
                command.onPlayerItemConsume(event)
            }
            if (command is EntityToggleGlideSubscriber && event is EntityToggleGlideEvent) {
                command.onEntityToggleGlide(event)
            }
            if (command is PlayerBedEnterSubscriber && event is PlayerBedEnterEvent) {
                command.onPlayerBedEnter(event)
            }
            if (command is PlayerFishSubscriber && event is PlayerFishEvent) {
                command.onPlayerFish(event)
            }
            if (command is PlayerToggleSneakSubscriber && event is PlayerToggleSneakEvent) {
                command.onPlayerToggleSneak(event)
            }
            if (command is PlayerExpChangeSubscriber && event is PlayerExpChangeEvent) {
                command.onPlayerExpChange(event)
            }
            if (command is PlayerCommandPreprocessSubscriber && event is PlayerCommandPreprocessEvent) {
                command.onPlayerCommandPreprocess(event)
            }
            if (command is PlayerItemHeldSubscriber && event is PlayerItemHeldEvent) {
                command.onPlayerItemHeld(event)
            }
            if (command is PlayerSwapHandItemsSubscriber && event is PlayerSwapHandItemsEvent) {
                command.onPlayerSwapHandItems(event)
            }
            if (command is InventoryClickSubscriber && event is InventoryClickEvent) {
                command.onInventoryClick(event)
            }
            if (command is InventoryDragSubscriber && event is InventoryDragEvent) {
                command.onInventoryDrag(event)
            }
            if (command is PlayerItemDamageSubscriber && event is PlayerItemDamageEvent) {
                command.onPlayerItemDamage(event)
            }
            if (command is PotionSplashSubscriber && event is PotionSplashEvent) {
                command.onPotionSplash(event)
            }
            if (command is AreaEffectCloudApplySubscriber && event is AreaEffectCloudApplyEvent) {
                command.onAreaEffectCloudApply(event)
            }
            if (command is FurnaceStartSmeltSubscriber && event is FurnaceStartSmeltEvent) {
                command.onFurnaceStartSmelt(event)
            }
            if (command is PlayerDropItemSubscriber && event is PlayerDropItemEvent) {
                command.onPlayerDropItem(event)
            }
            if (command is EntityChangeBlockSubscriber && event is EntityChangeBlockEvent) {
                command.onEntityChangeBlock(event)
            }
            if (command is InventoryOpenSubscriber && event is InventoryOpenEvent) {
                command.onInventoryOpen(event)
            }
            if (command is InventoryCloseSubscriber && event is InventoryCloseEvent) {
                command.onInventoryClose(event)
            }
        }
        // Menus are only offered join and quit events; any other subscriber interface a menu
        // implements is ignored in this pass.
        for (menu in GuiHandler.menus.values) {
            if (menu is PlayerJoinSubscriber && event is PlayerJoinEvent) {
                menu.onPlayerJoin(event)
            }
            if (menu is PlayerQuitSubscriber && event is PlayerQuitEvent) {
                menu.onPlayerQuit(event)
            }
        }

        // Toggle trolls that end on logout or death are cleared for the affected player
        when (event) {
            is PlayerQuitEvent -> removeToggleTrollsWithAttribute(event.player, CommandInfo.Attribute.LOGOUT, RemoveReason.LOGOUT)

            is EntityDeathEvent -> {
                // A death of a non-player entity leaves the method at this point; because this is
                // the last step, no dispatch is skipped.
                val player = event.entity as? Player ?: return
                // A player's death, delivered as a PlayerDeathEvent, reaches this branch because
                // that type extends EntityDeathEvent.
                removeToggleTrollsWithAttribute(player, CommandInfo.Attribute.DEATH, RemoveReason.DEATH)
            }
        }
    }

    /**
     * HIGHEST runs after LOW through HIGH listeners and before MONITOR, and since ignoreCancelled
     * is left false, subscribers also receive events that an earlier listener already cancelled
     * and can cancel or alter them again.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerJoin(event: PlayerJoinEvent) {
        interceptBukkitEvent(event)
    }

    /**
     * Forwarding happens before the LOGOUT cleanup inside interceptBukkitEvent, so quit
     * subscribers and menus still find the player in any toggle troll they joined.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerQuit(event: PlayerQuitEvent) {
        interceptBukkitEvent(event)
    }

    /**
     * Bukkit fires this event off the main server thread for ordinary player chat, so the command
     * loop and each onAsyncPlayerChat callback run on that thread too.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onAsyncPlayerChat(event: AsyncPlayerChatEvent) {
        interceptBukkitEvent(event)
    }

    /**
     * No separate teleport subscriber exists in interceptBukkitEvent; this handler exists only so
     * that teleports reach PlayerMoveSubscriber through the subclass check there.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerTeleport(event: PlayerTeleportEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerMove(event: PlayerMoveEvent) {
        interceptBukkitEvent(event)
    }

    /**
     * MONITOR runs after every other priority and ignoreCancelled skips cancelled teleports, so
     * these callbacks see only teleports whose outcome has been settled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerTeleportMonitor(event: PlayerTeleportEvent) {
        // This loop bypasses interceptBukkitEvent, so menus and toggle cleanup never see the
        // monitored teleport and only PlayerTeleportMonitorSubscriber commands are called.
        for (command in CommandManager.commands) {
            if (command is PlayerTeleportMonitorSubscriber) {
                command.onPlayerTeleportMonitor(event)
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerVelocity(event: PlayerVelocityEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerInteract(event: PlayerInteractEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onBlockBreak(event: BlockBreakEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onBlockPlace(event: BlockPlaceEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerBucketEmpty(event: PlayerBucketEmptyEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerBucketFill(event: PlayerBucketFillEvent) {
        interceptBukkitEvent(event)
    }

    /**
     * Also receives hits by other entities as EntityDamageByEntityEvent instances, which is how
     * EntityDamageByEntitySubscriber commands are served without a handler of their own.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityDamage(event: EntityDamageEvent) {
        interceptBukkitEvent(event)
    }

    /**
     * Receives player deaths as PlayerDeathEvent instances as well, which feeds both
     * PlayerDeathSubscriber commands and the DEATH cleanup of toggle trolls.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityDeath(event: EntityDeathEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityRegainHealth(event: EntityRegainHealthEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityResurrect(event: EntityResurrectEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerRespawn(event: PlayerRespawnEvent) {
        // Death cleanup has already run at the death itself, so a respawning player is no longer
        // in any toggle troll that lists the DEATH attribute.
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityShootBow(event: EntityShootBowEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityPickupItem(event: EntityPickupItemEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onProjectileLaunch(event: ProjectileLaunchEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onProjectileHit(event: ProjectileHitEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityExplode(event: EntityExplodeEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerItemConsume(event: PlayerItemConsumeEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityToggleGlide(event: EntityToggleGlideEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerBedEnter(event: PlayerBedEnterEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerFish(event: PlayerFishEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerToggleSneak(event: PlayerToggleSneakEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerExpChange(event: PlayerExpChangeEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerCommandPreprocess(event: PlayerCommandPreprocessEvent) {
        // Subscribers can see the raw command text here, at HIGHEST priority and before the
        // command executes, and may cancel or rewrite it.
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerItemHeld(event: PlayerItemHeldEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerSwapHandItems(event: PlayerSwapHandItemsEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryClick(event: InventoryClickEvent) {
        // Menus are not offered this event by interceptBukkitEvent, so only commands implementing
        // InventoryClickSubscriber receive clicks through this path.
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryDrag(event: InventoryDragEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerItemDamage(event: PlayerItemDamageEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPotionSplash(event: PotionSplashEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onAreaEffectCloudApply(event: AreaEffectCloudApplyEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onFurnaceStartSmelt(event: FurnaceStartSmeltEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerDropItem(event: PlayerDropItemEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onEntityChangeBlock(event: EntityChangeBlockEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryOpen(event: InventoryOpenEvent) {
        interceptBukkitEvent(event)
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryClose(event: InventoryCloseEvent) {
        // Like the other plain forwarders, this adds nothing beyond registering the event type
        // with Bukkit; a new subscriber type needs both a handler like this and a matching check
        // in interceptBukkitEvent.
        interceptBukkitEvent(event)
    }
}
