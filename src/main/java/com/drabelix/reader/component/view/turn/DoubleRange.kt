/*
 * Holds two doubles as a range whose start may exceed its end, and clamps, remaps and tests values
 * the same way in either direction.
 */
package com.drabelix.reader.component.view.turn

data class DoubleRange(val start: Double, val end: Double) {
  // 将输入值限制在范围内
  fun constraints(value: Double): Double {
    // A value equal to an end returns that end; (0,10) clamps 12 to 10, and (10,0) clamps -3 to 0.
    return when {
      // [start end value] => end
      (start <= end) && (end <= value) -> end
      // [value start end] => start
      (value <= start) && (start <= end) -> start
      // [value end start] => end
      (value <= end) && (end <= start) -> end
      // [end start value] => start
      (end <= start) && (start <= value) -> start
      else -> value
    }
  }

  // 转换一个范围的值到另一个范围
  fun linearMapping(nowValue: Double, newRange: DoubleRange): Double {
    // Equal start and end divide by zero; (0,10) maps 5 into (100,200) as 150.
    return newRange.start + (newRange.end - newRange.start) * (nowValue - start) /
        (end - start)
  }

  fun linearMappingWithConstraints(nowValue: Double, newRange: DoubleRange): Double {
    // Clamps as constraints does, but to newRange's ends.
    return when {
      (start <= end) && (end <= nowValue) -> {
        newRange.end
      }

      (nowValue <= start) && (start <= end) -> {
        newRange.start
      }

      (nowValue <= end) && (end <= start) -> {
        newRange.end
      }

      (end <= start) && (start <= nowValue) -> {
        newRange.start
      }

      else -> linearMapping(nowValue, newRange)
    }
  }

  fun contains(value: Double): Boolean {
    return (value <= end && start <= value) || (value <= start && end <= value)
  }
}
