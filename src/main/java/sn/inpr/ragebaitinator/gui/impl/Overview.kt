package sn.inpr.ragebaitinator.gui.impl

/**
 * Thirty-six entries per page, the same as the history menu.
 */
private const val PAGE_SIZE = 36

  private const val PARDON_ALL = "pardonAll"
