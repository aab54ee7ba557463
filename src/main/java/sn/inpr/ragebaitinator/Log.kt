package sn.inpr.ragebaitinator

import sn.inpr.ragebaitinator.utility.AnsiUtil

object Log {
    /**
     * Writes to the server console. "&" colour codes become terminal colours, reset at the end so
     * they don't run into the next line.
     */
    fun info(message: String) {
        Main.instance().logger.info(AnsiUtil.translateAltColorCode('&', message) + "\u001b[0m")
    }
}
