package sn.inpr.ragebaitinator.command.def

/**
 * A player's name as typed, online or not.
 */
data class PlayerName(val value: String)
