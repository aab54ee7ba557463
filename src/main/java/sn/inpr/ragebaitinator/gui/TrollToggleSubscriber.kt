package sn.inpr.ragebaitinator.gui

/**
 * Marker interface.
 */
interface TrollToggleSubscriber
