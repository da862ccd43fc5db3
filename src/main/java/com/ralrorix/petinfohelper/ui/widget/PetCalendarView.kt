/*
 * A month grid (weeks start on Sunday) that marks the days given as yyyyMMdd keys and reports a
 * tapped day as (year, zero-based month, day).
 */
package com.ralrorix.petinfohelper.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import java.util.Calendar
import java.util.Locale

class PetCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Pinned to day 1 of the shown month, so DAY_OF_WEEK gives the first day's weekday; adding
     * whole months in shift keeps the day at 1.
     */
    private val month: Calendar = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
    /**
     * Keys use a four-digit year, a two-digit month counted from 1 and a two-digit day, matching
     * the key onDraw builds for each day.
     */
    private var marked: Set<String> = emptySet()
    private var onDateSelected: ((Int, Int, Int) -> Unit)? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setMarkedDays(days: Set<String>) {
        marked = days
        invalidate()
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1 for display.
     */
    fun title(): String = String.format(Locale.CHINA, "%d年%d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)

    fun prevMonth() = shift(-1)

    fun nextMonth() = shift(1)

    fun setOnDateSelected(listener: (year: Int, month0: Int, day: Int) -> Unit) {
        onDateSelected = listener
    }

    private fun shift(delta: Int) {
        month.add(Calendar.MONTH, delta)
        invalidate()
    }

    /** Column (0..6) of the month's first day. */
    private fun firstColumn(): Int = month.get(Calendar.DAY_OF_WEEK) - 1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Six rows, each 0.8 of a cell's width tall: a 700 px wide view has 100 px cells and is
        // 480 px high.
        setMeasuredDimension(w, (w / 7f * 6f * 0.8f).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cw = width / 7f
        // Six rows are enough because a month spans at most six Sunday-start weeks.
        val ch = height / 6f
        textPaint.textSize = ch * 0.4f
        textPaint.color = ContextCompat.getColor(context, R.color.text_primary)
        markPaint.color = ContextCompat.getColor(context, R.color.brand_primary)
        val y = month.get(Calendar.YEAR)
        val m = month.get(Calendar.MONTH)
        for (d in 1..month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            // Cells count across rows from the month's first column: with the 1st on Wednesday
            // (column 3), day 5 is cell 7, which is row 1, column 0.
            val cell = firstColumn() + d - 1
            val cx = (cell % 7 + 0.5f) * cw
            val cy = (cell / 7 + 0.5f) * ch
            // Locale.US keeps the digits ASCII so the key can match the strings passed to
            // setMarkedDays.
            if (String.format(Locale.US, "%04d%02d%02d", y, m + 1, d) in marked) {
                // The marker is a small dot drawn below the day number, not behind it.
                canvas.drawCircle(cx, cy + ch * 0.32f, ch * 0.07f, markPaint)
            }
            canvas.drawText(d.toString(), cx, cy + textPaint.textSize * 0.35f, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && width > 0 && height > 0) {
            // Reverses the drawing layout: the row comes from y and the column from x, giving a
            // cell index in the same numbering as onDraw.
            val cell = (event.y / (height / 6f)).toInt() * 7 + (event.x / (width / 7f)).toInt()
            // Cells before the first day or after the last day give a d outside the month, and the
            // range check below ignores them.
            val d = cell - firstColumn() + 1
            if (d in 1..month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                onDateSelected?.invoke(month.get(Calendar.YEAR), month.get(Calendar.MONTH), d)
            }
            // Called on every finger lift, including taps on empty cells.
            performClick()
        }
        // Returning true for every event keeps ACTION_DOWN consumed, which is what makes the later
        // ACTION_UP reach this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
