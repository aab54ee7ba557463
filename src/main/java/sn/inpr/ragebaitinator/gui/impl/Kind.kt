/*
 * Categories of command parameter that kindOf picks for each parameter.
 */
package sn.inpr.ragebaitinator.gui.impl

internal enum class Kind { BOOLEAN, NUMBER, CHOICE, TEXT }
