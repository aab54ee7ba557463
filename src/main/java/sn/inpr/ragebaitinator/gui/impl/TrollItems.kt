/*
 * Helpers that turn a troll and the GUI's player selection into display text and a command run.
 * Permission, option and default checks read only the troll's info and syntax, while names, state
 * lines and blocked reasons also read the selection and GuiText keys. runTroll asks targetsFor for
 * names, which for toggle trolls goes through togglePlan with the players already enabled, then
 * has the player perform the built command line.
 */
package sn.inpr.ragebaitinator.gui.impl

import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.BaseToggleTroll
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.commandLine
import sn.inpr.ragebaitinator.gui.togglePlan
import sn.inpr.ragebaitinator.gui.def.Selection
import sn.inpr.ragebaitinator.type.rb

const val TROLL = "troll:"

/** The trolls this player has the command permission for. */
fun permittedTrolls(player: Player): List<BaseTroll> =
    CommandManager.trolls.filter {
        // The permission node uses the lowercased troll name, so a troll named "Spin" needs
        // ragebaitinator.commands.spin.
        player.hasPermission("ragebaitinator.commands.${it.info.name.lowercase()}")
    }

fun hasOptions(troll: BaseTroll): Boolean =
    troll.syntax.any { it.purpose.isNotEmpty() }

/**
 * The first syntax entry is skipped; true when every later parameter is optional, and also when
 * there are none.
 */
fun runsWithDefaults(troll: BaseTroll): Boolean =
    troll.syntax.drop(1).all { it.optional }

/** Display name of the parameter's argument type. */
fun typeName(parameter: Parameter<*>): String =
    GuiText.text("gui.types.${parameter.argumentType.key}")

/**
 * Only toggle trolls keep per-player state, so any other troll yields an empty set.
 */
fun enabledOn(troll: BaseTroll, selection: Selection): Set<String> =
    if (troll is BaseToggleTroll) selection.players.filter { troll.hasPlayer(it) }.map { it.name }.toSet()
    else emptySet()

fun trollName(troll: BaseTroll, on: Int, total: Int): String {
    // Order matters: non-toggle trolls are caught first, and on == 0 is tested before on >= total,
    // so an empty selection (0 of 0) reads as disabled.
    val key = when {
        troll !is BaseToggleTroll -> "gui.troll.name.once"
        on == 0 -> "gui.troll.name.disabled"
        on >= total -> "gui.troll.name.enabled"
        else -> "gui.troll.name.partial"
    }
    return GuiText.text(key, "troll" to troll.info.name)
}

fun stateLine(troll: BaseTroll, on: Int, total: Int): String =
    if (troll is BaseToggleTroll) {
        // For example, on 2 and total 3 gives the partial text filled with "2" and "3".
        val state = when {
            on == 0 -> GuiText.text("gui.troll.state.disabled")
            on >= total -> GuiText.text("gui.troll.state.enabled")
            else -> GuiText.text("gui.troll.state.partial", "on" to "$on", "total" to "$total")
        }
        GuiText.text("gui.troll.type.toggle", "state" to state)
    } else {
        GuiText.text("gui.troll.type.once")
    }

/** One lore line per blocked target, prefixed by name when the selection
 * holds several players. Empty when everything can run. */
fun blockedReasons(troll: BaseTroll, selection: Selection): List<String> =
    selection.players.mapNotNull { target ->
        val reason = when {
            // Immunity wins over conditions; otherwise the first condition whose predicate is true
            // gives the reason, and a null at any step drops that target.
            target.rb.isImmune(troll) -> GuiText.text("gui.troll.blocked.immune")
            else -> troll.getConditions(target)?.list?.firstOrNull { it.predicate }?.humanReadable
        } ?: return@mapNotNull null
        if (selection.isMany)
            GuiText.text("gui.troll.blocked.many", "player" to target.name, "reason" to reason)
        else GuiText.text("gui.troll.blocked.line", "reason" to reason)
    }

/** Target names for [troll] within [selection]; toggles are planned
 * against the players that already have them enabled. */
fun targetsFor(troll: BaseTroll, selection: Selection): List<String> {
    val names = selection.players.map { it.name }
    return if (troll is BaseToggleTroll) togglePlan(names, enabledOn(troll, selection)) else names
}

/** Run [troll] for [selection] as a command performed by [player]. */
fun runTroll(
    player: Player,
    troll: BaseTroll,
    selection: Selection,
    arguments: List<String> = emptyList(),
) {
    val targets = targetsFor(troll, selection)
    // Nothing is performed when no targets remain.
    if (targets.isEmpty()) return
    // All targets travel as one comma-joined argument, for example "Alex,Sam".
    player.performCommand(commandLine(troll.info.name, targets.joinToString(","), arguments))
}
