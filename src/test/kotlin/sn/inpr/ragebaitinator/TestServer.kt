package sn.inpr.ragebaitinator

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.bukkit.entity.Player
import org.junit.jupiter.api.Assertions.assertTrue
import standin.Out
import standin.StandIn

/**
 * The stand-in server, started in the tests' working folder with the built jar as a server loads
 * it, and the lines it prints. Without keepData it starts from an empty folder.
 */
class TestServer(keepData: Boolean = false) : AutoCloseable {
    private val printed = ByteArrayOutputStream()
    val standIn: StandIn

    init {
        if (!keepData) listOf("plugins", "world").forEach { File(it).deleteRecursively() }
        Out.to(PrintStream(printed, true, Charsets.UTF_8))
        standIn = StandIn.start(listOf(File(System.getProperty("plugin.jar"))))
        standIn.tick(1)
    }

    val server get() = standIn.server()

    /** Runs console lines (one per line of text) and then the ticks; returns the lines printed meanwhile. */
    fun run(line: String, ticks: Int = 1): List<String> {
        val from = printed.size()
        line.lines().forEach(standIn::line)
        standIn.tick(ticks)
        server.scheduler.awaitAsync()
        return printed.toByteArray().copyOfRange(from, printed.size()).toString(Charsets.UTF_8)
            .replace(Regex("\u001b\\[[0-9;]*m"), "").lines().filter { it.isNotEmpty() }
    }

    fun tick(ticks: Int) = run("", ticks)

    /** Does what the server would do, on its next tick, and returns the lines printed meanwhile. */
    fun during(action: () -> Unit): List<String> {
        server.scheduler.runTask(server.pluginManager.getPlugin("Ragebaitinator")!!, Runnable(action))
        return tick(1)
    }

    fun join(name: String, op: Boolean = false): Player {
        run("join $name" + if (op) " op" else "")
        return player(name)
    }

    fun player(name: String): Player = server.getPlayerExact(name)!!

    override fun close() {
        if (!standIn.isStopped) standIn.stop()
        Out.to(System.out)
    }
}

/** Asserts that one of the printed lines contains the text, showing them all when none does. */
fun List<String>.assertHas(text: String) = assertTrue(any { text in it }, "No line has \"$text\" in:\n" + joinToString("\n"))

fun List<String>.assertHasNo(text: String) = assertTrue(none { text in it }, "A line has \"$text\" in:\n" + joinToString("\n"))
