package sn.inpr.ragebaitinator.gui.impl

private const val TAB = "tab:"

private const val SEARCH = "search"

private const val CLEAR_SEARCH = "clearSearch"

/**
 * The item grid fills slots 18 through 44, three rows of nine.
 */
private const val GRID_START = 18
private const val GRID_SIZE = 27
