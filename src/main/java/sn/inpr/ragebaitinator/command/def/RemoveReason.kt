/*
 * Names the reasons passed to onRemovePlayer when a player is dropped from a troll.
 */
package sn.inpr.ragebaitinator.command.def

enum class RemoveReason {
    
    TOGGLED,
    LOGOUT,
    DEATH,
    CLEARED,
    DONE,
    PARDONED,
    
    IMMUNE,
    INCOMPATIBLE,
    FAILED
}
