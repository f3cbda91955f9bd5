package com.sylelio.zd.base.view.loading

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.sin

/**
 * One gear of GearLoadingView: a disc with teeth around center. size is the pitch diameter, where
 * two gears meet, since GearLoadingView sets the distance between centres to the sum of the two
 * halves. Teeth reach the same depth inside and outside that circle, in proportion to the tooth
 * pitch, so two gears with the same pitch mesh.
 */
class Gear(
        private val center: PointF,
        teeth: Int,
        size: Float,
        startAngle: Float) {

    private val path = Path()
    // The angle in radians that the gear is turned to; setSportAngular replaces it.
    private var angular = startAngle

    init {
        val radius = size / 2
        val depth = size / teeth * 0.6f
        val pitch = (Math.PI * 2 / teeth).toFloat()
        path.addCircle(0f, 0f, radius - depth, Path.Direction.CW)
        // Tooth i covers [i, i + 1/2] pitches on the root circle and narrows to its middle half at
        // the tip, so the gap of one gear leaves room for a tooth of the other.
        val outline = listOf(0f to radius - depth, 0.125f to radius + depth,
                0.375f to radius + depth, 0.5f to radius - depth)
        for (i in 0 until teeth) {
            outline.forEachIndexed { j, (part, r) ->
                val angle = pitch * (i + part)
                val x = r * cos(angle)
                val y = r * sin(angle)
                if (j == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
        }
    }

    /**
     * Sets the angle the gear is turned to, in radians; GearLoadingView passes its start angle plus
     * the animated angle.
     */
    fun setSportAngular(angle: Float) {
        angular = angle
    }

    fun draw(canvas: Canvas, paint: Paint) {
        canvas.save()
        canvas.translate(center.x, center.y)
        canvas.rotate(Math.toDegrees(angular.toDouble()).toFloat())
        canvas.drawPath(path, paint)
        canvas.restore()
    }
}
