package sn.inpr.ragebaitinator.gui

/** One troll as the GUI shows it: where it came from and whether it's on. */
class TrollRow(
    val name: String,
    val description: String,
    val categoryKey: String,
    val categoryName: String,
    val active: Boolean
)
