/*
 * Declares an empty marker interface with no members for types to implement.
 */
package sn.inpr.ragebaitinator.gui

interface CommandHistorySubscriber
