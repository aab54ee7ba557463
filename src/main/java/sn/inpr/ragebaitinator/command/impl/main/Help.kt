/*
 * Answers the help command by showing only the commands the sender has permission for, in one of
 * three views: an overview of non-troll commands plus troll categories with their counts, a paged
 * list of every allowed command, or a paged list of one category's trolls. process picks the view
 * from the category argument. Both paged views go through list, which clamps the page number and
 * renders each entry with item. Message texts come from configurable Placeholders keys with
 * built-in defaults.
 */
package sn.inpr.ragebaitinator.command.impl.main

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.command.def.Args
import sn.inpr.ragebaitinator.command.def.BaseCommand
import sn.inpr.ragebaitinator.command.def.BaseTroll
import sn.inpr.ragebaitinator.command.def.CommandInfo
import sn.inpr.ragebaitinator.command.def.OptionalParam
import sn.inpr.ragebaitinator.command.def.Param
import sn.inpr.ragebaitinator.command.def.Parameter
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.utility.ChatUtil
import sn.inpr.ragebaitinator.utility.MathUtil

@CommandInfo(
    name = "help",
    description = "You are reading it, duh doy"
)
class Help : BaseCommand() {
    /**
     * The first argument: its suggestions are the category keys plus 'all', and process also
     * accepts a numeric value here as a page number.
     */
    private val category = OptionalParam(
        String::class, "Category",
        "The category of trolls to list, or all commands",
        listOf(
            "all", "explosives", "hazards", "world",
            "movement", "inventory", "combat", "survival",
            "chat", "illusions", "misc"
        )
    )

    private val page = Param(Int::class, "Page", "The page to display", true, default = 1)

    override val syntax: List<Parameter<*>> = listOf(
        category,
        page
    )

    /**
     * Read from the configuration on every call, falling back to 10 entries per page.
     */
    private fun getPageSize(): Int {
        return Main.configuration.intOr("commands.help.pageSize", 10)
    }

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        // Every view is built from this permission-filtered list, so commands the sender cannot
        // run never appear, not even in category counts.
        val allowed = CommandManager.commands.filter { it.hasPermission(sender) }
        val requested = args.get(category)
        // A numeric first argument, such as '/rb help 2', is treated as a page of the full list,
        // so page 2 of all commands is shown without typing 'all'.
        val legacyPage = requested?.toIntOrNull()

        when {
            requested == null -> overview(sender, allowed)
            legacyPage != null -> listAll(sender, allowed, legacyPage)
            requested.equals("all", ignoreCase = true) -> listAll(
                sender, allowed, args.get(page)
            )

            else -> {
                // Category keys are matched case-insensitively, so 'Combat' and 'combat' select
                // the same entry.
                val category = CommandInfo.Category.entries
                    .firstOrNull { it.key.equals(requested, ignoreCase = true) }

                if (category == null) {
                    ChatUtil.send(
                        sender, placeholdersOr(
                            "unknownCategory",
                            "%prefix% &cUnknown category. Use %c1%/rb help %c3%to see them all"
                        )
                    )
                    return
                }

                listCategory(sender, category, allowed, args.get(page))
            }
        }
    }

    private fun item(command: BaseCommand): String {
        return Placeholders(
            "commands.help.item",
            listOf("%c3%- %c1%/rb %command% %syntax%%c3%: %c2%%description%")
        )
            .put("command", command.info.name)
            .put("syntax", command.stringifySyntax())
            .put("description", command.description)
            .toString()
    }

    /**
     * Keeps only troll commands of the given category and sorts them by name, so page contents
     * follow alphabetical order.
     */
    private fun trollsOf(category: CommandInfo.Category, allowed: List<BaseCommand>): List<BaseCommand> {
        return allowed
            .filter { it is BaseTroll && it.info.category == category }
            .sortedBy { it.info.name }
    }

    private fun overview(sender: CommandSender, allowed: List<BaseCommand>) {
        val general = allowed.filter { it !is BaseTroll }
        // Categories where the sender may use no trolls are dropped, so the overview lists only
        // categories with at least one allowed troll.
        val categories = CommandInfo.Category.entries
            .map { it to trollsOf(it, allowed).size }
            .filter { it.second > 0 }

        val categoryItems = categories.map { (category, count) ->
            Placeholders(
                "commands.help.categoryItem",
                listOf("%c3%- %c1%/rb help %key% %c3%(%c2%%count% trolls%c3%): %c2%%description%")
            )
                .put("key", category.key)
                .put("count", count)
                .put("description", category.localDescription)
                .toString()
        }

        // The overview falls back to the no-commands message only when the sender has neither a
        // general command nor any troll.
        if (general.isEmpty() && categoryItems.isEmpty()) {
            ChatUtil.send(
                sender, Placeholders(
                    "commands.help.no_help",
                    "%prefix% &cNo commands are available"
                )
            )
            return
        }

        val placeholders = Placeholders(
            "commands.help.overview",
            listOf(
                "%c3%Available commands:",
                "%general%",
                "%c3%Troll categories:",
                "%categories%"
            )
        )
            .put("general", general.joinToString("\n") { item(it) })
            .put("categories", categoryItems.joinToString("\n"))

        ChatUtil.send(sender, placeholders)
    }

    private fun listAll(sender: CommandSender, allowed: List<BaseCommand>, page: Int) {
        list(
            sender, "commands.help.message",
            listOf(
                "%c3%Available commands:",
                "%c3%Page %c1%%page% %c3%of %c1%%pages%",
                "%items%"
            ),
            allowed, page, null
        )
    }

    private fun listCategory(
        sender: CommandSender,
        category: CommandInfo.Category,
        allowed: List<BaseCommand>,
        page: Int
    ) {
        list(
            sender, "commands.help.category",
            listOf(
                "%c3%%category% trolls:",
                "%c3%Page %c1%%page% %c3%of %c1%%pages%",
                "%items%"
            ),
            trollsOf(category, allowed), page, category.localName
        )
    }

    /**
     * key selects the configured message and list is its default text. category fills %category%
     * and is an empty string for the all-commands view, whose template has no such placeholder.
     */
    private fun list(
        sender: CommandSender,
        key: String,
        list: List<String>,
        commands: List<BaseCommand>,
        page: Int,
        category: String?
    ) {
        // Returning here also keeps the page maths below from running on an empty list, where
        // there is no chunk to index.
        if (commands.isEmpty()) {
            ChatUtil.send(
                sender, Placeholders(
                    "commands.help.no_help",
                    "%prefix% &cNo commands are available"
                )
            )
            return
        }

        val pages = MathUtil.pages(commands.size, getPageSize())
        // Out-of-range requests are clamped rather than rejected: page 0 or a negative page shows
        // page 1, and a page past the end shows the last one.
        val current = page.coerceIn(1, pages)

        // For example, 23 commands with a page size of 10 give chunks of 10, 10 and 3 entries, and
        // current 3 selects the last chunk at index 2.
        val items = commands.chunked(getPageSize())[current - 1].map { item(it) }

        ChatUtil.send(
            sender, Placeholders(key, list)
                .put("category", category ?: "")
                .put("items", items.joinToString("\n"))
                .put("page", current)
                .put("pages", pages)
        )
    }
}
