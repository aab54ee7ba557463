/*
 * Owns the single connection to plugins/Ragebaitinator/sqlite.db and the helpers that every query
 * goes through. The first access to the object connects, and connecting also creates the history
 * table and sets up Blocks. perform closes its statement, execute leaves it open, and prepare runs
 * inside transaction. Without a connection the helpers return false, return null or do nothing.
 */
package sn.inpr.ragebaitinator.database

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import org.bukkit.Bukkit
import sn.inpr.ragebaitinator.Main

object SQLite {
	var connection: Connection? = null

	init {
		connect()
	}

	fun open(): Connection {
		val connection = DriverManager.getConnection("jdbc:sqlite:plugins/Ragebaitinator/sqlite.db")
		try {
			connection.createStatement().use { ps ->
				ps.execute("PRAGMA journal_mode = WAL")
				ps.execute("PRAGMA synchronous = NORMAL")
				ps.execute("PRAGMA temp_store = MEMORY")
			}
		} catch (e: Throwable) {
			e.printStackTrace()
		}
		return connection
	}

	fun connect(): Connection? {
		// Later calls reuse the cached connection instead of opening another.
		if (connection != null) {
			return connection
		}
		try {
			// Loads the SQLite JDBC driver before DriverManager is asked for it.
			Class.forName("org.sqlite.JDBC")
			synchronized(this) {
				val creation = File("plugins/Ragebaitinator")
				if (!creation.exists()) { // Dossier inexistant
					creation.mkdirs()
				}
				connection = open()
				CommandHistory.initialize()

				Bukkit.getPluginManager().registerEvents(Blocks, Main.instance())
				Blocks.initialize()

				return connection
			}
		} catch (e: SQLException) {
			e.printStackTrace()
		} catch (e: ClassNotFoundException) {
			e.printStackTrace()
		}
		return null
	}

	fun perform(statement: String): Boolean {
		return try {
			connection?.prepareStatement(statement)?.use { it.execute() } ?: false
		} catch (exception: SQLException) {
			exception.printStackTrace()
			false
		}
	}

	fun execute(statement: String): ResultSet? {
		return try {
			// The statement stays open, so the caller must close it, as sync does through
			// results.statement.
			connection?.prepareStatement(statement)?.executeQuery()
		} catch (exception: SQLException) {
			exception.printStackTrace()
			null
		}
	}

	fun prepare(statement: String, callback: (ps: PreparedStatement) -> Unit) {
		this.transaction { connection ->
			connection.prepareStatement(statement).use {
				callback(it)
			}
		}
	}

	fun transaction(body: (connection: Connection) -> Unit) {
		val conn = connection ?: return
		try {
			conn.autoCommit = false
			body(conn)
			conn.commit()
		} catch (exception: SQLException) {
			exception.printStackTrace()
			try {
				// Only an SQLException triggers a rollback; any other exception propagates after
				// autoCommit is restored.
				conn.rollback()
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		} finally {
			try {
				conn.autoCommit = true
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		}
	}
}
