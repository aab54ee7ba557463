package sn.inpr.ragebaitinator.gui.impl

import java.math.BigDecimal

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.ArgumentType
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.Targets
import sn.inpr.ragebaitinator.gui.ChatInput
import sn.inpr.ragebaitinator.gui.GuiHandler
import sn.inpr.ragebaitinator.gui.GuiText
import sn.inpr.ragebaitinator.gui.TrollToggleSubscriber
import sn.inpr.ragebaitinator.gui.centeredSlots
import sn.inpr.ragebaitinator.gui.commandLine
import sn.inpr.ragebaitinator.gui.cycle
import sn.inpr.ragebaitinator.gui.stepFor
import sn.inpr.ragebaitinator.gui.stepNumber
import sn.inpr.ragebaitinator.gui.def.Menu
import sn.inpr.ragebaitinator.gui.def.Selection
import sn.inpr.ragebaitinator.listeners.PlayerQuitSubscriber
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.ItemUtil

private const val CONFIRM = "confirm"

private const val RESET = "reset"

private const val CHOICE_ROW = "gui.parameters.item.choiceRow"

/**
 * Second step of launching a troll: fill in its parameters.
 *
 * Every parameter is edited in place, with a click pattern that matches what it holds - booleans
 * flip, numbers step, choices cycle, text is typed in chat.
 * Values are seeded from the defaults and the confirm button shows the resulting command line.
 *
 * @param troll The troll this menu collects parameters for.
 * @param selection The selection the troll runs on.
 * @param back Builds the menu this one returns to.
 */
class TrollOptionsMenu(
    player: Player,
    val troll: BaseTroll,
    val selection: Selection,
    val back: () -> Menu,
) : Menu(player), TrollToggleSubscriber, PlayerQuitSubscriber {

    /** The parameters worth collecting - those with a non-empty purpose. */
    private val parameters = troll.syntax.filter { it.purpose.isNotEmpty() }

    /** The current value of each of [parameters], by position, seeded from their defaults and kept editable. */
    private val values = parameters.map { it.defaultText }.toMutableList()

    /** Where each parameter's item lives. See [centeredSlots]. */
    private val slots = centeredSlots(parameters.size, 9)

    /** Indicates whether every required parameter has a value. */
    private fun complete(): Boolean = parameters.indices.all { index -> parameters[index].optional || values[index].isNotEmpty() }

    /** Only a [Param] carries a range and a step; everything else has none. */
    private fun range(parameter: Parameter<*>): ClosedRange<*>? = (parameter as? Param<*>)?.range
    private fun step(parameter: Parameter<*>): Number? = (parameter as? Param<*>)?.step

    override fun title(): String = GuiText.text("gui.parameters.title", "troll" to troll.info.name, "target" to selection.label)

    /** The troll being run, restated. */
    private fun infoItem(): ItemStack {
        val enabled = enabledOn(troll, selection)
        val reasons = blockedReasons(troll, selection)
        // Any blocked reason replaces the troll icon with a barrier; glow marks that it is enabled
        // on at least one selected player.
        val item = ItemStack(if (reasons.isNotEmpty()) Material.BARRIER else troll.info.icon)
        val meta = item.itemMeta!!
        ItemUtil.hideTooltips(meta)
        if (enabled.isNotEmpty()) ItemUtil.makeGlow(meta)
        meta.displayName = trollName(troll, enabled.size, selection.players.size)

        val lore = GuiText.wrap(troll.description).toMutableList()
        lore += ""
        lore += stateLine(troll, enabled.size, selection.players.size)
        if (reasons.isNotEmpty()) {
            lore += GuiText.text("gui.troll.blocked.header")
            // At most five reasons are listed.
            lore += reasons.take(5)
        }
        meta.lore = lore
        item.itemMeta = meta
        return item
    }

    /** The item showing one parameter, its current value and its controls. */
    private fun parameterItem(index: Int): ItemStack {
        val parameter = parameters[index]
        val value = values[index]
        val kind = kindOf(parameter)

        val item = ItemStack(when (kind) {
            Kind.BOOLEAN -> if (value.toBoolean()) Material.LIME_DYE else Material.GRAY_DYE
            Kind.NUMBER  -> Material.COMPARATOR
            Kind.CHOICE  -> Material.COMPASS
            Kind.TEXT    -> Material.PAPER
        })
        val meta = item.itemMeta!!
        ItemUtil.hideTooltips(meta)

        val name = troll.parameterName(parameter)
        val description = troll.parameterDescription(parameter)
        val lore = GuiText.lines(
            "gui.parameters.item.lore",
            "type" to typeName(parameter),
            "optional" to GuiText.text(if (parameter.optional) "gui.parameters.item.optional" else "gui.parameters.item.required"),
            multiline = mapOf(
                "description" to (if (description.isNotEmpty()) GuiText.wrap(description) else listOf(GuiText.text("gui.parameters.item.noDescription")))
            )
        )

        val range = range(parameter)
        val low = bound(range?.start)
        val high = bound(range?.endInclusive)
        // The range is shown only when both ends give a bound.
        if (low != null && high != null) lore += GuiText.lines("gui.parameters.item.range", "min" to low, "max" to high)
        if (parameter.defaultText.isNotEmpty()) lore += GuiText.lines("gui.parameters.item.default", "default" to parameter.defaultText)

        if (kind == Kind.BOOLEAN) {
            val isTrue = value.toBoolean()
            if (isTrue) ItemUtil.makeGlow(meta)
            meta.displayName = GuiText.text(if (isTrue) "gui.parameters.item.nameTrue" else "gui.parameters.item.nameFalse", "name" to name)
        } else {
            meta.displayName = GuiText.text("gui.parameters.item.name", "name" to name)
            lore += if (value.isNotEmpty()) GuiText.lines("gui.parameters.item.value", "value" to value) else GuiText.lines("gui.parameters.item.noValue")
        }

        if (kind == Kind.CHOICE) {
            lore += GuiText.text("gui.parameters.item.choices")
            // At most 16 rows of choices in the lore
            val perRow = (parameter.possibleValues.size + 15) / 16
            // Ceiling division keeps the list within 16 rows, e.g. 40 choices give (40 + 15) / 16
            // = 3 per row, so 14 rows.
            parameter.possibleValues.chunked(perRow).forEach { row ->
                lore += GuiText.text(
                    "gui.parameters.item.choice",
                    "row" to row.map { choice ->
                        GuiText.text(
                            if (choice.equals(value, ignoreCase = true)) "$CHOICE_ROW.current" else "$CHOICE_ROW.choice",
                            "value" to choice
                        )
                    }.joinToString(GuiText.text("$CHOICE_ROW.separator"))
                )
            }
        }
        lore += ""
        // The controls lore key follows the kind, e.g. gui.parameters.controls.number.
        lore += GuiText.lines("gui.parameters.controls.${kind.name.lowercase()}", "step" to (stepText(parameter) ?: ""))
        meta.lore = lore
        item.itemMeta = meta
        return item
    }

    /** What one step of [parameter] changes by, shown to the viewer before they press anything. */
    private fun stepText(parameter: Parameter<*>): String? {
        // Going through toString keeps a Double step such as 0.1 as written rather than its binary
        // expansion.
        var step = step(parameter)?.let { BigDecimal(it.toString()) }
        if (step == null) {
            // Non-numeric parameters with no explicit step show no step; the controls lore then
            // gets an empty string.
            if (parameter.type !in numbers) return null
            val range = range(parameter)
            // With no explicit step, the step is derived from the range, with Int and Long flagged
            // as whole-number types.
            step = stepFor((parameter.type == Int::class || parameter.type == Long::class), (range?.start as? Number)?.toDouble(), (range?.endInclusive as? Number)?.toDouble())
        }
        // Gives 0.5 rather than 0.50, and 10 rather than 1E+1.
        return step.stripTrailingZeros().toPlainString()
    }

    override fun getInventory(): Inventory {
        // Four rows; slot 4 is the top centre and 27, 29 and 31 sit on the bottom row.
        val inventory = Bukkit.createInventory(this, 36, title())

        addItem(inventory, 4, infoItem())
        for (index in parameters.indices) {
            // A parameter without a slot is not drawn, and slots.indexOf never maps a click back
            // to it.
            val slot = slots.getOrNull(index) ?: continue
            addItem(inventory, slot, parameterItem(index))
        }

        addItem(inventory, 27, Material.REDSTONE_BLOCK, GuiText.text("gui.common.back.name"), action = BACK)
        if (parameters.isNotEmpty()) {
            addItem(inventory, 29, Material.LAVA_BUCKET, GuiText.text("gui.parameters.reset.name"), GuiText.lines("gui.parameters.reset.lore"), action = RESET)
        }
        // Confirm carries an action only when every required value is filled; the blocked barrier
        // has none, so clicking it does nothing.
        if (complete()) {
            val commandLine = commandLine(troll.info.name, targetsFor(troll, selection).joinToString(","), values)
            addItem(inventory, 31, Material.EMERALD_BLOCK, GuiText.text("gui.parameters.confirm.name"),
                GuiText.lines("gui.parameters.confirm.lore", "command" to commandLine.removePrefix("ragebaitinator ")), action = CONFIRM)
        } else {
            addItem(inventory, 31, Material.BARRIER, GuiText.text("gui.parameters.confirmBlocked.name"), GuiText.lines("gui.parameters.confirmBlocked.lore"))
        }
        frame(inventory)
        return inventory
    }

    /** Records a change and redraws around it. */
    private fun change(index: Int, value: String) {
        values[index] = value
        update()
    }

    /** Reformats a typed number or choice the way its argument type writes it; other text is kept as typed. */
    private fun normalize(parameter: Parameter<*>, text: String): String {
        if (kindOf(parameter) != Kind.NUMBER && kindOf(parameter) != Kind.CHOICE) return text
        // Text that does not parse is kept as typed.
        val parsed = parameter.parse(text, player) ?: return text
        @Suppress("UNCHECKED_CAST")
        return (parameter.argumentType as ArgumentType<Any>).format(parsed)
    }

    /** The reason a typed value is not accepted for [parameter], or null when it is. */
    private fun rejection(parameter: Parameter<*>, text: String, who: Player): Placeholders? {
        // When the parameter is constrained to a fixed set of values (explicit possibleValues or
        // values of its argument type) the chat input must match one of them or an alias.
        val constrained = parameter.strictCompletion || parameter.argumentType.values.isNotEmpty()
        // Matching is case-insensitive against possible values and both alias lists, and runs
        // before parsing, so a value outside the set gets this message rather than the
        // invalid-type one.
        if (constrained
            && parameter.possibleValues.none { it.equals(text, true) }
            && parameter.completionAliases.none { it.equals(text, true) }
            && parameter.argumentType.aliases.none { it.equals(text, true) })
            return Placeholders("gui.messages.fieldInvalidCompletion", "%prefix% &cThis value must be one of the possible values listed above")
        if (parameter.parse(text, who) == null)
            return if (parameter.type == Targets::class) Placeholders("gui.messages.fieldInvalidPlayer", "%prefix% &cPlayer(s) not found")
            else Placeholders("gui.messages.fieldInvalid", "%prefix% &cInvalid %type%").put("type", parameter.argumentType.key)
        return null
    }

    /** Closes the menu and reads the parameter's value from chat. */
    private fun typeIn(index: Int) {
        val parameter = parameters[index]
        // Closed first so the viewer can type in chat; accept below writes the value without
        // update because the menu is no longer open.
        close()
        GuiHandler.ask(player, ChatInput(
            menu = this,
            field = troll.parameterName(parameter),
            values = parameter.possibleValues,
            rejection = { text, who -> rejection(parameter, text, who) },
            accept = { text ->
                val value = normalize(parameter, text)
                values[index] = value
                ChatUtil.send(player, Placeholders("gui.messages.fieldSet", "%prefix% %c2%Set %c1%%field% %c2%to %c1%%value%").put("field", parameter.purpose).put("value", value))
            }
        ))
    }

    private fun clickParameter(event: InventoryClickEvent, index: Int) {
        val parameter = parameters[index]
        // Drop is a third control: a number opens chat entry, a choice ignores it, a boolean still
        // flips.
        val dropping = event.click == ClickType.DROP || event.click == ClickType.CONTROL_DROP
        // Middle clicks, number keys and other click types change nothing.
        if (!event.isLeftClick && !event.isRightClick && !dropping) return
        // Left click steps up; right click and drop step down.
        val direction = if (event.isLeftClick) 1 else -1

        when (kindOf(parameter)) {
            // toBoolean is true only for "true" in any case, so an empty or unrecognised value
            // reads as false and flips to "true".
            Kind.BOOLEAN -> change(index, (!values[index].toBoolean()).toString())

            Kind.NUMBER -> if (dropping) typeIn(index)
            else {
                val range = range(parameter)
                val step = step(parameter)
                val low = (range?.start as? Number)?.toDouble()
                val high = (range?.endInclusive as? Number)?.toDouble()
                // A null from stepNumber leaves the value as it is and redraws nothing.
                stepNumber(parameter.type, values[index], direction, event.isShiftClick, low, high, step)?.let { change(index, it) }
            }

            Kind.CHOICE -> if (dropping) Unit else change(index, cycle(parameter.possibleValues, values[index], direction))

            Kind.TEXT -> typeIn(index)
        }
    }

    override fun onClick(event: InventoryClickEvent) {
        // Buttons are handled first and return, so a button click never reaches the parameter
        // lookup.
        when (Menu.actionOf(event.currentItem)) {
            BACK -> return back().open()
            RESET -> {
                // Required parameters with an empty default become blank again, which blocks
                // confirm until they are refilled.
                parameters.forEachIndexed { index, parameter -> values[index] = parameter.defaultText }
                return update()
            }
            CONFIRM -> return runTroll(player, troll, selection, values)
        }

        // The slot's position in slots is the parameter's index; any other slot gives -1.
        val index = slots.indexOf(event.slot)
        if (index >= 0) clickParameter(event, index)
    }

    /**
     * Once the selection is gone the viewer falls back to the players menu.
     */
    override fun setbackCondition() = selection.isGone

    override fun setbackMenu() = PlayersMenu(player)

    override fun onPlayerQuit(event: PlayerQuitEvent) {
        // Quits of players outside the selection leave this menu untouched.
        if (event.player.name !in selection.names) return
        val task = { if (selection.isGone) setbackMenu().open() else update() }
        // Deferred because the leaving player is still online while PlayerQuitEvent runs, so the
        // selection would still count them.
        Main.runTaskLater(task, 2)
    }
}
