/*
 * Declares one read-only property holding a list of alias strings.
 */
package sn.inpr.ragebaitinator.command.def

interface Aliased {

    val aliases: List<String>

}
