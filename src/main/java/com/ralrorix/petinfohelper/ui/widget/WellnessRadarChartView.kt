/*
 * A radar chart of the five health dimensions (0..100 each): the current check filled, an
 * optional earlier check outlined for comparison.
 */
package com.ralrorix.petinfohelper.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class WellnessRadarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var labels: List<String> = emptyList()
    private var current: List<Int> = emptyList()
    private var compare: List<Int>? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The label count sets the number of axes; scores beyond it are ignored, and a shorter list
     * draws only its own points.
     */
    fun setData(shortLabels: List<String>, currentScores: List<Int>, compareScores: List<Int>?) {
        labels = shortLabels
        current = currentScores
        compare = compareScores
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height is 0.8 of the width, so a 500 px wide view is 400 px high.
        setMeasuredDimension(w, (w * 0.8f).toInt())
    }

    private fun point(i: Int, fraction: Float, r: Float): Pair<Float, Float> {
        // Starting at -π/2 puts axis 0 straight up, and because screen y grows downward the axes
        // go clockwise; five labels lie 72° apart.
        val angle = -Math.PI / 2 + 2 * Math.PI * i / labels.size
        return width / 2f + (r * fraction * cos(angle)).toFloat() to height / 2f + (r * fraction * sin(angle)).toFloat()
    }

    private fun polygon(values: List<Int>, r: Float): Path = Path().apply {
        // Each score is clamped to 0..100 and used as a fraction of the radius: 50 lands halfway
        // along its axis.
        values.take(labels.size).forEachIndexed { i, v ->
            val (x, y) = point(i, v.coerceIn(0, 100) / 100f, r)
            if (i == 0) moveTo(x, y) else lineTo(x, y)
        }
        // Closing joins the last point back to the first to form the polygon.
        close()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no labels nothing is drawn, which also keeps point from dividing by zero.
        if (labels.isEmpty()) return
        // 72% of half the shorter side leaves room for labels drawn at 1.22 times the radius.
        val r = min(width, height) / 2f * 0.72f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = ContextCompat.getColor(context, R.color.card_stroke_strong)
        // An all-100 polygon forms the outer frame that the scores are measured against.
        canvas.drawPath(polygon(List(labels.size) { 100 }, r), paint)
        compare?.let {
            paint.color = ContextCompat.getColor(context, R.color.text_secondary)
            canvas.drawPath(polygon(it, r), paint)
        }
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, R.color.brand_primary)
        // A translucent fill lets the frame and comparison outline show through; alpha is reset
        // afterward so the labels are opaque.
        paint.alpha = 110
        canvas.drawPath(polygon(current, r), paint)
        paint.alpha = 255
        paint.color = ContextCompat.getColor(context, R.color.text_primary)
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = r * 0.14f
        labels.forEachIndexed { i, label ->
            val (x, y) = point(i, 1.22f, r)
            // Adding a third of the text size to the baseline roughly centres each label on its
            // point.
            canvas.drawText(label, x, y + paint.textSize / 3, paint)
        }
    }
}
