/*
 * One restriction; a true predicate blocks the command and shows `humanReadable`.
 */
package sn.inpr.ragebaitinator.command.def

data class Condition(val humanReadable: String, val key: String, val predicate: Boolean)
