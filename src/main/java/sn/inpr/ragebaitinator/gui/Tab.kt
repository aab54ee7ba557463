/*
 * Tab states: active, one category by key, all, or a search query.
 */
package sn.inpr.ragebaitinator.gui

sealed interface Tab {

    data object Active : Tab

    data class Category(val key: String) : Tab

    data object All : Tab

    data class Search(val query: String) : Tab
}
