/*
 * Base for commands that act on a target selection: it checks every selected player before acting
 * on any of them. `process` gathers the values of the required `Param`s as `Targets`. It stops
 * with a message at the first immune player or the first condition whose predicate is true. Only
 * when all checks pass does it call `init` on each player of the first `Targets`. Subclasses
 * override `getConditions` and `init`, and build their syntax with `withTarget` so the target
 * stays the first parameter.
 */
package sn.inpr.ragebaitinator.command.def

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.ChatUtil

abstract class BaseTroll : BaseCommand() {

    /**
     * Required parameter of type `Targets` with no default; every syntax built here starts with
     * it.
     */
    protected val targetParam = Param(Targets::class, "", "", false, listOf(), false, listOf(), null)

    override val syntax: List<Parameter<*>> = listOf(targetParam)

    /**
     * For example, `withTarget(a, b)` gives `[targetParam, a, b]`.
     */
    protected fun withTarget(vararg parameters: Parameter<*>): List<Parameter<*>> {
        return listOf<Parameter<*>>(targetParam) + parameters
    }

    /**
     * A null result means the target has no restrictions.
     */
    open fun getConditions(target: RbPlayer): Conditions? {
        return null
    }

    fun getConditions(target: Player): Conditions? {
        return getConditions(target.rb)
    }

    /**
     * A non-null result is sent to the sender about that player.
     */
    open fun init(sender: CommandSender, target: RbPlayer, args: Args): String? {
        return null
    }

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        // Optional `Param`s and every `OptionalParam` are left out, since neither is a
        // non-optional `Param`.
        val requiredParams = syntax.filter { !it.optional }.filterIsInstance<Param<*>>()

        val targets = requiredParams.map { args.getOrNull(it) as Targets? }

        if (targets.all { it != null }) {
            val parsedTargets = targets.map { it!! }
            // Every player is checked before any `init` runs. If the second of three players is
            // immune, nobody is affected.
            for (t in parsedTargets) {
                for (p in t) {
                    if (p.isImmune(this)) {
                        val placeholders =
                            placeholdersOr("immune", "%prefix% &c%player% is immune to %command%!", p)
                                .put("command", this.info.name)

                        ChatUtil.send(sender, p, placeholders)
                        return
                    }
                    // A condition blocks the command when its predicate is true, not false.
                    val firstHitCondition = getConditions(p)?.list?.firstOrNull { it.predicate }
                    if (firstHitCondition != null) {
                        val placeholders =
                            placeholdersOr("conditionsFail", "%prefix% &c%message%")
                                .put("message", firstHitCondition.humanReadable)

                        ChatUtil.send(sender, p, placeholders)
                        return
                    }
                }
            }
            // Only the first `Targets` is acted on, even if other required values were checked
            // above.
            for (p in parsedTargets.first()) {
                val message = init(sender, p, args)
                if (message != null) {
                    ChatUtil.send(sender, p, message)
                }
            }
        } else {
            // Reached when any required value is missing from `args`.
            ChatUtil.send(sender, Main.language.playerNotFound.placeholders())
        }
    }
}
