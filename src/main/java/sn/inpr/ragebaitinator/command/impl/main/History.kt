/*
 * Shows a paged command history for everyone, for the console, or for one player or the players a
 * name resolves to. The lookup, pagination and reply all happen inside the block handed to
 * Main.runTaskAsync. Entries are read from CommandHistory, and each is formatted with its sender,
 * its command and a date made from its timestamp.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.OptionalParam
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.command.def.PlayerName
import sn.inpr.ragebaitinator.database.CommandHistory
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.MathUtil
import sn.inpr.ragebaitinator.utility.TimeUtil

@CommandInfo(
    name = "history",
    description = "View command history."
)
class History : BaseCommand() {
    private val page = Param(Int::class, "Page", "The page number.", true, default = 1)
    private val player = OptionalParam(
        PlayerName::class,
        "Player",
        "The player(s) to view the command history of. Leave blank to view all command history. Specify '!!' to view the command history for console."
    )

    override val syntax: List<Parameter<*>> = listOf(
        page,
        player
    )

    private fun getPageSize(): Int {
        return Main.configuration.intOr("commands.history.pageSize", 10)
    }

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        Main.runTaskAsync {
            val who = args.get(player)?.value

            // An exact name lookup is tried first. Only if it returns nothing is the name passed
            // to targetPlayers, and the histories of every matched player are joined into one
            // list.
            val history = when {
                who == null -> CommandHistory.allHistory
                who == "!!" -> CommandHistory.consoleHistory
                else -> CommandHistory.getHistory(who)
                    .takeIf { it.isNotEmpty() }
                    ?: targetPlayers(sender, who).flatMap { CommandHistory.getHistory(it.name) }
            }

            val pages = MathUtil.pages(history.size, getPageSize())
            // maxOf keeps the upper bound at least 1, so coerceIn never receives an empty range
            // such as 1..0, which would throw, when the history is empty.
            val page = args.get(this.page).coerceIn(1, maxOf(pages, 1))

            // An empty history has no chunks, so there is no page to show
            val paginated = history.chunked(getPageSize()).getOrElse(page - 1) { emptyList() }

            // An empty page, whether from an empty history or from no matching players, falls
            // through to the no-history message.
            if (paginated.isNotEmpty()) {
                val items = paginated.map {
                    val date = TimeUtil.epochToDate(it.timestamp)
                    // This sender is the display name and shadows the command sender only inside
                    // this lambda. Console entries, stored under '!!', show as Server, and the
                    // ChatUtil.send below still targets the outer sender.
                    val sender = it.playerName.replace("!!", "&dServer")

                    return@map Placeholders(
                        "commands.history.item",
                        "%c3%- %c2%%sender%: %c1%/%command% &8(%date%)"
                    )
                        .put("sender", sender)
                        .put("command", it.command)
                        .put("date", date)
                        .toString()
                }

                ChatUtil.send(
                    sender, Placeholders(
                        "commands.history.message",
                        listOf(
                            "%c3%History:",
                            "%c3%Page %c1%%page% %c3%of %c1%%pages%",
                            "%items%"
                        )
                    )
                        .put("items", items.joinToString("\n"))
                        .put("page", page)
                        .put("pages", pages)
                )
            } else {
                ChatUtil.send(
                    sender, Placeholders(
                        "commands.history.no_history",
                        "%prefix% &cNo command history found"
                    )
                )
            }
        }
    }
}
