/*
 * Chooses whether the heatmap draws a year, a month or a week.
 */
package com.drabelix.reader.component.view.chart

enum class HeatmapViewMode {
    YEAR, MONTH, WEEK
}
