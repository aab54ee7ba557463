/*
 * Measures and formats elapsed time. cpuTime reads the current thread's CPU time when the JVM
 * supports it and falls back to wall-clock nanoTime otherwise; timeTask subtracts two readings
 * taken around a Runnable. formatNano splits nanoseconds into days, hours and minutes, then hands
 * the remainder under a minute to formatNanoInSeconds.
 */
package sn.inpr.ragebaitinator.utility

import java.lang.management.ManagementFactory
import java.lang.management.ThreadMXBean
import java.text.SimpleDateFormat
import java.util.Date

object TimeUtil {

    private const val MINUTE_NANOS: Long = 60000000000L
    private const val HOUR_NANOS: Long = 3600000000000L
    private const val DAY_NANOS: Long = 86400000000000L

    private val bean: ThreadMXBean get() = ManagementFactory.getThreadMXBean()

    val cpuTimeSupported get() = bean.isCurrentThreadCpuTimeSupported

    /**
     * The two sources are not comparable, so both readings in timeTask must come from the same
     * one. Support is checked again on every read.
     */
    val cpuTime: Long get() = if (cpuTimeSupported) bean.currentThreadCpuTime else System.nanoTime()

    /**
     * 90 seconds gives "1m 30s". A remainder under one microsecond shows as 0ns.
     */
    fun formatNano(nanoTime: Long): String =
        "%s%s%s%s".format(
            if (nanoTime >= DAY_NANOS) "${nanoTime / DAY_NANOS}d " else "",
            if (nanoTime >= HOUR_NANOS) "${(nanoTime / HOUR_NANOS) % 24}h " else "",
            if (nanoTime >= MINUTE_NANOS) "${(nanoTime / MINUTE_NANOS) % 60}m " else "",
            formatNanoInSeconds(nanoTime % MINUTE_NANOS)
        )

    fun formatNanoInSeconds(nanoTime: Long) =
        when {
            // Shows only the largest unit and truncates: 1.9 seconds prints as 1s.
            nanoTime >= 1000000000L -> "${nanoTime / 1e+9.toLong()}s"
            nanoTime >= 1000000L -> "${nanoTime / 1e+6.toLong()}ms"
            nanoTime >= 1000L -> "${nanoTime / 1e+3.toLong()}us"
            else -> "0ns"
        }

    fun epochToDate(epoch: Long) = SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Date(epoch))

    fun timeTask(runnable: Runnable): Long {
        val preRun = cpuTime
        runnable.run()
        return cpuTime - preRun
    }
}
