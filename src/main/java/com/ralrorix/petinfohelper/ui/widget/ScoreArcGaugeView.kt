/*
 * Draws a score gauge made of a track arc open at the bottom, five tick dots, a gradient progress
 * arc sized by score/maxScore, a knob at the progress end, and centered score, unit and label
 * text. setGauge only stores values and invalidates. onDraw rebuilds all geometry from the current
 * width and height on every pass, and it reads colors from resources each time. onMeasure asks for
 * a default size whose height follows the width.
 */
package com.ralrorix.petinfohelper.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import kotlin.math.cos
import kotlin.math.sin

/**
 * 弧形仪表：底环 + 渐变进度 + 端点圆点，环中央显示分数、单位与标签。
 */
class ScoreArcGaugeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var score = 86f
    private var maxScore = 100f
    private var scoreText = "86"
    private var unitText = "健康分"
    private var labelText = "居家良好"
    private var accentColorRes = R.color.risk_low_text

    private val arcRect = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val knobInnerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val scorePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }
    private val unitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * Calling with the defaults clears the label and switches the accent to brand_primary_dark,
     * unlike the initial field values. scoreText defaults to the truncated score, so 86.7 shows as
     * 86.
     */
    fun setGauge(
        score: Float,
        maxScore: Float = 100f,
        scoreText: String = score.toInt().toString(),
        unitText: String = "健康分",
        labelText: String = "",
        @ColorRes accentColorRes: Int = R.color.brand_primary_dark
    ) {
        // Score is clamped against the raw maxScore before maxScore is floored at 1; onDraw clamps
        // the fraction again, so progress never exceeds the full sweep.
        this.score = score.coerceIn(0f, maxScore)
        this.maxScore = maxScore.coerceAtLeast(1f)
        this.scoreText = scoreText
        this.unitText = unitText
        this.labelText = labelText
        this.accentColorRes = accentColorRes
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At density 2 the requested width is 272px and the height is 0.88 of that, 239px.
        // resolveSize lets an EXACTLY spec, or a smaller AT_MOST spec, override either value.
        val size = resolveSize(dp(136f).toInt(), widthMeasureSpec)
        val height = resolveSize((size * 0.88f).toInt(), heightMeasureSpec)
        setMeasuredDimension(size, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val strokeWidth = dp(10f)
        val padding = strokeWidth + dp(6f)
        // The arc box side is the smaller of the width minus padding and 1.12 times the height
        // minus padding, floored at 64dp. For a 272x239 view at density 2 this is min(208, 203.68)
        // = 203.68px.
        val arcSide = (width - padding * 2f)
            .coerceAtMost(height * 1.12f - padding * 2f)
            .coerceAtLeast(dp(64f))
        val left = (width - arcSide) / 2f
        val top = dp(8f)
        arcRect.set(left, top, left + arcSide, top + arcSide)

        val cx = arcRect.centerX()
        val cy = arcRect.centerY()
        val arcRadius = arcSide / 2f

        val trackColor = ContextCompat.getColor(context, R.color.gauge_track)
        val gradientStart = ContextCompat.getColor(context, R.color.gauge_start)
        val cardColor = ContextCompat.getColor(context, R.color.surface_clinical)
        val primaryText = ContextCompat.getColor(context, R.color.text_primary)
        val secondaryText = ContextCompat.getColor(context, R.color.text_secondary)
        val accentColor = ContextCompat.getColor(context, accentColorRes)

        // 底环
        trackPaint.strokeWidth = strokeWidth
        trackPaint.color = trackColor
        canvas.drawArc(
            arcRect,
            START_ANGLE,
            SWEEP_TOTAL,
            false,
            trackPaint
        )

        // 刻度点
        tickPaint.color = ContextCompat.getColor(context, R.color.card_stroke_strong)
        val tickCount = 5
        for (i in 0 until tickCount) {
            val ratio = i / (tickCount - 1f)
            // Canvas angles start at three o'clock and increase clockwise. The ticks therefore sit
            // at 160, 215, 270 (top center), 325 and 380 degrees, running from lower left over the
            // top to lower right.
            val angle = Math.toRadians((START_ANGLE + SWEEP_TOTAL * ratio).toDouble())
            val tickR = arcRadius - strokeWidth * 1.1f
            val tx = cx + tickR * cos(angle).toFloat()
            val ty = cy + tickR * sin(angle).toFloat()
            canvas.drawCircle(tx, ty, dp(1.8f), tickPaint)
        }

        // 渐变进度弧（左下至右上渐变）
        val fraction = (score / maxScore).coerceIn(0f, 1f)
        // For example, a score of 86 of 100 gives a fraction of 0.86 and a sweep of 189.2 degrees,
        // so the arc ends at 349.2 degrees.
        val sweep = SWEEP_TOTAL * fraction
        progressPaint.strokeWidth = strokeWidth
        // A new gradient is built on each draw because arcRect depends on the current size; it
        // runs from the box's bottom-left corner to its top-right.
        progressPaint.shader = LinearGradient(
            arcRect.left,
            arcRect.bottom,
            arcRect.right,
            arcRect.top,
            gradientStart,
            accentColor,
            Shader.TileMode.CLAMP
        )
        // Sweeps of 0.5 degrees or less are skipped, so a zero score draws no progress arc, yet
        // the knob below is still drawn at the start angle.
        if (sweep > 0.5f) {
            canvas.drawArc(
                arcRect,
                START_ANGLE,
                sweep,
                false,
                progressPaint
            )
        }

        // 进度端点圆点
        val endAngle = Math.toRadians((START_ANGLE + sweep).toDouble())
        val knobX = cx + arcRadius * cos(endAngle).toFloat()
        val knobY = cy + arcRadius * sin(endAngle).toFloat()
        knobPaint.color = accentColor
        knobInnerPaint.color = cardColor
        canvas.drawCircle(knobX, knobY, dp(6f), knobPaint)
        canvas.drawCircle(knobX, knobY, dp(2.8f), knobInnerPaint)

        // 中央文本
        scorePaint.color = primaryText
        // Score text is 27% of the arc side, clamped to 22–34sp. A 203.68px side at scale 2 gives
        // 55px, which falls inside the 44–68px range.
        scorePaint.textSize = (arcSide * 0.27f).coerceIn(sp(22f), sp(34f))
        val scoreBaseline = cy + dp(4f)
        canvas.drawText(scoreText, cx, scoreBaseline, scorePaint)

        if (unitText.isNotBlank()) {
            unitPaint.color = secondaryText
            unitPaint.textSize = sp(11f)
            // The unit text sits above the score, raised by 0.85 of the score text size from the
            // score baseline.
            canvas.drawText(unitText, cx, scoreBaseline - scorePaint.textSize * 0.85f, unitPaint)
        }

        if (labelText.isNotBlank()) {
            labelPaint.color = accentColor
            labelPaint.textSize = sp(12f)
            // The label is drawn 20dp below the score baseline in the accent color, and it is
            // skipped when blank, as it is after setGauge's default.
            canvas.drawText(labelText, cx, scoreBaseline + dp(20f), labelPaint)
        }
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    private fun sp(value: Float): Float = value * resources.displayMetrics.scaledDensity

    companion object {
        private const val START_ANGLE = 160f
        private const val SWEEP_TOTAL = 220f
    }
}
