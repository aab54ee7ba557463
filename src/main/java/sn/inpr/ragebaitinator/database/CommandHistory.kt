/*
 * Keeps a newest-first, in-memory copy of the command_history table so that lookups never query
 * the database. initialize creates the table and loads it in the background. addCommand writes a
 * row and prepends it to the list. Every read filters or copies that list, and the object's lock
 * keeps a background sync from interleaving with writes or reads.
 */
package sn.inpr.ragebaitinator.database

import org.bukkit.permissions.Permissible
import sn.inpr.ragebaitinator.Main

object CommandHistory {
	data class CommandHistoryEntry(val playerName: String, val command: String, val timestamp: Long)

	private val history = mutableListOf<CommandHistoryEntry>()

	fun hasHistoryAccess(permissible: Permissible) = permissible.hasPermission("ragebaitinator.commands.history")

	fun initialize() {
		SQLite.perform(
			"CREATE TABLE IF NOT EXISTS command_history (id INTEGER PRIMARY KEY AUTOINCREMENT,player TEXT NOT NULL,command VARCHAR(255) NOT NULL,timestamp INTEGER NOT NULL);"
		)

		/**
		 * Loading runs as an async task, so the list may still be empty right after initialize
		 * returns.
		 */
		Main.runTaskAsync { sync() }
	}

	@Synchronized
	fun sync() {
		// A failed query leaves the current list untouched.
		val results = SQLite.execute("SELECT * FROM command_history") ?: return
		// The table holds every entry, also those added before this load.
		history.clear()

		// Closing the statement closes its result set too.
		results.statement.use {
			while (results.next()) {
				history += CommandHistoryEntry(
					results.getString("player"),
					results.getString("command"),
					results.getLong("timestamp")
				)
			}
		}

		// Newest entries first
		history.reverse()
	}

	val size
		get() = history.size

	@Synchronized
	fun addCommand(playerName: String, command: String) {
		SQLite.prepare("INSERT INTO command_history (player, command, timestamp) VALUES (?, ?, ?);") {
			it.setString(1, playerName)
			it.setString(2, command)
			it.setLong(3, System.currentTimeMillis())

			it.execute()
		}

		// Prepending keeps the newest-first order that sync builds by reversing.
		history.addFirst(CommandHistoryEntry(playerName, command, System.currentTimeMillis()))
	}

	// "!!" marks commands issued from the console
	@Synchronized
	fun addConsoleCommand(command: String) = addCommand("!!", command)

	@Synchronized
	fun getHistory(forPlayerName: String) = history.filter { it.playerName == forPlayerName }
	val consoleHistory get() = getHistory("!!")
	/**
	 * Returns a copy, so callers can iterate it without holding the lock.
	 */
	val allHistory @Synchronized get() = history.toList()
}
