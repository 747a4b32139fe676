/*
 * Builds the named points of a page-turn shape and uses them to bend a grid of mesh vertices.
 * algorithmStateLoose derives every point from O, absR and the corner C, with C shifted vertically
 * by f in a direction set by turnScope. buildDistortionPoints reads those points on an instance to
 * lay an even grid over width by height. It then moves the vertices on one side of line_W and
 * collects displaced edge vertices into four lists.
 */
package com.drabelix.reader.component.view.turn

import com.drabelix.reader.component.view.turn.TurnScope.Companion.isTurnTop
import kotlin.math.PI
import kotlin.math.sin

@Suppress("SpellCheckingInspection")
data class AllPoints(
  val O: Point,
  val A: Point,
  val B: Point,
  val C: Point,
  val H: Point,
  val I: Point,
  val J: Point,
  val M: Point,
  val N: Point,
  val S: Point,
  val T: Point,
  val U: Point,
  val V: Point,
  val W: Point,
  val Z: Point,
  val E: Point,
  val F: Point,
) {
  companion object {
    /**
     * Gives all seventeen points the position of absO.
     */
    fun default(absO: Point): AllPoints {
      return AllPoints(
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
        absO.copy(),
      )
    }

    fun algorithmStateLoose(
      absO: Point,
      absR: Point,
      absC: Point,
      f: Double,
      turnScope: TurnScope
    ): Pair<Double, AllPoints> {
      val O = absO
      val C = absC
      val A = Point(O.x, C.y)
      val B = Point(C.x, O.y)
// C点沿竖直方向偏移f
      val shiftedC = if (turnScope.isTurnTop()) Point(C.x, C.y + f) else Point(
        C.x,
        C.y - f
      )
      // k1 is the negative reciprocal of the slope from absR to shiftedC, so lines with it run
      // perpendicular to that segment; absR (0,0) and shiftedC (2,4) give k1 = -0.5 against slope
      // 2, and equal y values make it infinite or NaN.
      val k1 = (shiftedC.x - absR.x) / (absR.y - shiftedC.y)
      val lineAB = Line.withKAndOnePoint(k1, absR)
      val W = Point(lineAB.x(C.y), C.y)
      val Z = Point(C.x, lineAB.y(C.x))
      val lineTW = Line.withKAndOnePoint(k1, absR.rangeTo(shiftedC))
      val E = Point(lineTW.x(C.y), C.y)
      val F = Point(C.x, lineTW.y(C.x))
      val S = W.rangeTo(E)
      val T = Z.rangeTo(F)

// 过C点且与lineTW垂直的直线
      val R1 = Line.withKAndOnePoint(-1 / k1, C)
      val foot = lineTW.intersectAt(R1)

// C点关于lineTW的对称点
      val H = Point(foot.x * 2 - C.x, foot.y * 2 - C.y)
      val lineTU = Line.withTwoPoints(E, H)
      val lineOU = Line.withTwoPoints(F, H)

// Obtain other points.
      val lineMO = Line.withKAndOnePoint(k1, S)
      val J = absR.copy()
      val I = lineTU.intersectAt(lineAB)
      val U = lineTU.intersectAt(lineMO)
      val V = lineOU.intersectAt(lineMO)
      val M = U.rangeTo(S)
      val N = T.rangeTo(V)
      val allPoints = AllPoints(
        O,
        A,
        B,
        C,
        H,
        I,
        J,
        M,
        N,
        S,
        T,
        U,
        V,
        W,
        Z,
        E,
        F,
      )
      // The angle of R1, the line through C perpendicular to lineTW, is returned ahead of the
      // points.
      return R1.theta() to allPoints
    }
  }

  /**
   * Returns the edge lists in the order right, left, top, bottom, plus
   * (meshWidthCount+1)*(meshHeightCount+1) x,y pairs; a mesh count of zero divides the grid
   * spacing by zero.
   */
  fun buildDistortionPoints(
    width: Float,
    height: Float,
    meshWidthCount: Int,
    meshHeightCount: Int,
    turnScope: TurnScope
  ): Pair<Array<List<Double>>, FloatArray> {
// 每行顶点数
    val dw = meshWidthCount + 1
// 每列顶点数
    val dh = meshHeightCount + 1
// 存储网格顶点坐标点
    val verts = FloatArray(dw * dh * 2)
    val backVerts = FloatArray(verts.size)
    var index = 0
    val line_WThetaL = Line.withTwoPoints(C, H)
    val line_W = Line.withKAndOnePoint(-1 / line_WThetaL.k, W)
    val line_T0T = Line.withTwoPoints(E, F)
    val J0: Point

    // A NaN slope for E–F skips the mirroring, and J0 is taken straight across at J's height on x
    // = C.x.
    if (line_T0T.k.isNaN()) {
      J0 = Point(C.x, J.y)
    } else {
      val J1 = J.getSymmetricalPointAbout(line_T0T)
      J0 = Point(C.x, Line.withTwoPoints(J1, J).y(C.x))
    }
//            JJ0的距离
    val line_J0J = J.distanceTo(J0)
    val K0 = Line.withKAndOnePoint(line_W.k, J0)
    val K0X = Point(K0.x(C.y), C.y)
// N点到直线W的距离
    val X0X = N.distanceTo(line_W)
//            半径的比率值
    val proportion = PI.toFloat() * X0X / line_J0J
    val line_bTheta0 = Line.withTwoPoints(C, H)
    val k_bTheta0 = line_bTheta0.k
    // Vertices are row-major, index i*dw + j; width 100 with meshWidthCount 2 gives x values 0, 50
    // and 100.
    for (i in 0..meshHeightCount) {
      val y = i * height / meshHeightCount
      for (j in 0..meshWidthCount) {
        val x = j * width / meshWidthCount
        verts[index * 2] = x
        verts[index * 2 + 1] = y
        backVerts[index * 2] = x
        backVerts[index * 2 + 1] = y
        index += 1
      }
    }
//            上
    var partTop: MutableList<Double> = mutableListOf()
//            下
    var partBottom: MutableList<Double> = mutableListOf()
//            左
    var partLeft: MutableList<Double> = mutableListOf()
//            右
    var partRight: MutableList<Double> = mutableListOf()

    val T0TY = DoubleRange(J0.y, F.y)
    val Z0TY = DoubleRange(F.y, Z.y)
    val AOX = DoubleRange(E.x, W.x)
    val K0X0X = DoubleRange(K0X.x, E.x)

// 最后一行首个顶点的x坐标下标
    val size = dw * meshHeightCount * 2
    for (i in 0 until verts.size / 2) {
      val w_h = 2 * i
      val t = w_h + 1
      var controlPoint = Point(verts[w_h].toDouble(), verts[t].toDouble())
      val touchPoint = controlPoint.copy()
      // Vertices on the side of line_W that turnScope selects (below for a top turn, above
      // otherwise) keep their grid position and join no list.
      if (
        if (turnScope.isTurnTop()) touchPoint.isBelow(line_W) else touchPoint.isAbove(line_W)
      ) {
        continue
      }
      val touchLineLength = touchPoint.distanceTo(line_W)
//                当触摸点和直线W的距离大于J0J的距离时，触摸点的动点长度为触摸点至镜像点
      val touchToFLength = if (touchLineLength > line_J0J) {
        val symmetrical_controlPoint = controlPoint.getSymmetricalPointAbout(line_T0T)
        symmetrical_controlPoint.distanceTo(touchPoint)
      } else {
        val proportionPoint = touchLineLength * proportion / X0X
        val sinVal = sin(proportionPoint)
        touchLineLength - sinVal * X0X
      }
      val line_F = Line.withKAndOnePoint(k_bTheta0, controlPoint)
      controlPoint = controlPoint.getExtensionPointInAbs(line_F, touchToFLength)
      // (i+1) % dw == 0 picks each row's last vertex: its original y between J0.y and F.y sends it
      // to partRight, or else between F.y and Z.y to partLeft.
      if ((w_h / 2 + 1) % dw == 0) {
        if (T0TY.contains(touchPoint.y)) {
          partRight.add(controlPoint.x)
          partRight.add(controlPoint.y)
        } else if (Z0TY.contains(touchPoint.y)) {
          partLeft.add(controlPoint.x)
          partLeft.add(controlPoint.y)
        }
      } else {
        if (
          if (turnScope.isTurnTop()) w_h <= 2 * meshWidthCount else w_h >= size
        ) {
          if (AOX.contains(touchPoint.x)) {
            partTop.add(controlPoint.x)
            partTop.add(controlPoint.y)
          } else if (K0X0X.contains(touchPoint.x)) {
            partBottom.add(controlPoint.x)
            partBottom.add(controlPoint.y)
          }
        }
      }
      verts[w_h] = controlPoint.x.toFloat()
      verts[t] = controlPoint.y.toFloat()
    }
    return Pair(arrayOf(partRight, partLeft, partTop, partBottom), verts)
  }
}
