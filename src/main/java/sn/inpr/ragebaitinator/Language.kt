package sn.inpr.ragebaitinator

/**
 * The messages of language.yml. The commands' own texts are read by key, falling back to the
 * default written beside them; these shared ones come only from the file.
 */
class Language : Configuration("language.yml") {
    val prefix get() = stringOr("prefix", "")
    val primaryColor get() = stringOr("primaryColor", "")
    val secondaryColor get() = stringOr("secondaryColor", "")
    val tertiaryColor get() = stringOr("tertiaryColor", "")
    val commandNotFound get() = stringOr("commandNotFound", "")
    val noPermission get() = stringOr("noPermission", "")
    val playerNotFound get() = stringOr("playerNotFound", "")
    val mustBeAPlayer get() = stringOr("mustBeAPlayer", "")
    val bothFalse get() = stringOr("bothFalse", "")
}
