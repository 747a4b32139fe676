package com.drabelix.reader.util

import android.graphics.Color

/**
 * Colour conversions for the colour picker and the reader's CSS. HSB values are as in
 * java.awt.Color: hue, saturation and brightness each from 0 to 1.
 */
object ColorUtils {

    /** "#RRGGBB", "#AARRGGBB" or the same without "#"; throws on anything else. */
    fun hex2Int(hex: String): Int {
        val text = hex.trim()
        return Color.parseColor(if (text.startsWith("#")) text else "#$text")
    }

    /** An opaque colour from [red, green, blue], each 0 to 255. */
    fun rgb2Int(rgb: IntArray): Int = Color.rgb(rgb[0], rgb[1], rgb[2])

    fun HSBtoINT(hue: Float, saturation: Float, brightness: Float): Int {
        if (saturation == 0f) {
            val v = (brightness * 255f + 0.5f).toInt()
            return Color.rgb(v, v, v)
        }
        val h = (hue - Math.floor(hue.toDouble()).toFloat()) * 6f
        val f = h - Math.floor(h.toDouble()).toFloat()
        val p = brightness * (1f - saturation)
        val q = brightness * (1f - saturation * f)
        val t = brightness * (1f - saturation * (1f - f))
        val (r, g, b) = when (h.toInt()) {
            0 -> Triple(brightness, t, p)
            1 -> Triple(q, brightness, p)
            2 -> Triple(p, brightness, t)
            3 -> Triple(p, q, brightness)
            4 -> Triple(t, p, brightness)
            else -> Triple(brightness, p, q)
        }
        return Color.rgb((r * 255f + 0.5f).toInt(), (g * 255f + 0.5f).toInt(), (b * 255f + 0.5f).toInt())
    }

    /** Hue, saturation and brightness of r, g, b (0 to 255), written into [hsbvals] and returned. */
    fun RGBtoHSB(r: Int, g: Int, b: Int, hsbvals: FloatArray): FloatArray {
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val brightness = max / 255f
        val saturation = if (max != 0) (max - min).toFloat() / max else 0f
        var hue = 0f
        if (saturation != 0f) {
            val range = (max - min).toFloat()
            val rc = (max - r) / range
            val gc = (max - g) / range
            val bc = (max - b) / range
            hue = when (max) {
                r -> bc - gc
                g -> 2f + rc - bc
                else -> 4f + gc - rc
            } / 6f
            if (hue < 0) hue += 1f
        }
        hsbvals[0] = hue
        hsbvals[1] = saturation
        hsbvals[2] = brightness
        return hsbvals
    }

    /** "#RRGGBB" (alpha left out), as CSS and the picker's HEX field read it. */
    fun convertHexColorString(color: Int): String = String.format("#%06X", color and 0xFFFFFF)
}
