/*
 * Trigonometry that takes degrees, uniform random values drawn from Math.random, and a page count
 * that rounds up.
 */
package sn.inpr.ragebaitinator.utility

import java.lang.Math.toRadians
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

object MathUtil {
    /**
     * Rounds up: 21 items at 10 per page give 3 pages, and size 0 gives 0.
     */
    fun pages(size: Double, pageSize: Int): Int = ceil(size / pageSize).toInt()
    fun pages(size: Int, pageSize: Int): Int = pages(size.toDouble(), pageSize)

    fun rsin(angle: Double) = sin(toRadians(angle))
    fun rcos(angle: Double) = cos(toRadians(angle))

    fun rsin(angle: Int) = rsin(angle.toDouble())
    fun rcos(angle: Int) = rcos(angle.toDouble())

    /**
     * Works in double and narrows only the final result to Float.
     */
    fun rsin(angle: Float) = sin(toRadians(angle.toDouble())).toFloat()
    fun rcos(angle: Float) = cos(toRadians(angle.toDouble())).toFloat()

    fun random(min: Double, max: Double): Double = min + (max - min) * Math.random()
    /**
     * Truncation toward zero makes max exclusive when min < max: random(1, 3) returns 1 or 2.
     */
    fun random(min: Int, max: Int): Int = min + ((max - min) * Math.random()).toInt()
    fun random(min: Long, max: Long): Long = min + ((max - min) * Math.random()).toLong()
    fun random(min: Float, max: Float): Float = min + (max - min) * Math.random().toFloat()

    @JvmOverloads
    fun randomBool(threshold: Double = 0.5): Boolean = Math.random() < threshold

}
