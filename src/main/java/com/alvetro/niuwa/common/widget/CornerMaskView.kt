/*
 * Paints a solid colour over the whole view into an offscreen bitmap, then clears a
 * rounded-rectangle shape out of it, so only the four corner pieces stay coloured and the middle
 * is transparent. Attributes read at construction give the colour and the per-corner radii.
 * onSizeChanged sizes the bitmap and rectangle, and onDraw rebuilds the bitmap every frame and
 * copies it onto the view's canvas. Detaching from the window drops the bitmap.
 */
package com.alvetro.niuwa.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.alvetro.niuwa.R

/**
 * 圆角遮罩View，先画矩形背景，再使用PorterDuff清除圆角矩形内部，只留下四角
 * */
class CornerMaskView : View {

    /**
     * Backing field for bgColor, whose setter goes through invalidateBgPaint.
     */
    private var _bgColor: Int = Color.RED

    // 背景色
    var bgColor: Int
        get() = _bgColor
        set(value) {
            _bgColor = value
            // Recolours the paint if it exists and requests a redraw.
            invalidateBgPaint()
        }
    private var topLeftRadius = 20f
    private var topRightRadius = 20f
    private var bottomLeftRadius = 20f
    private var bottomRightRadius = 20f

    private lateinit var roundCanvas: Canvas
    private lateinit var bgPaint: Paint
    private lateinit var bgRect: RectF
    private lateinit var roundPaint: Paint
    private var roundBitmap: Bitmap? = null
    private val roundPath = Path()

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // 加载属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerMaskView, defStyle, 0)

        _bgColor = typedArray.getColor(R.styleable.CornerMaskView_bg_color_custom, Color.RED)
        // 默认圆角大小
        val defCornerRadius = typedArray.getDimension(R.styleable.CornerMaskView_radius_custom, 0f)
        topLeftRadius = typedArray.getDimension(R.styleable.CornerMaskView_radius_top_left, defCornerRadius)
        topRightRadius = typedArray.getDimension(R.styleable.CornerMaskView_radius_top_right, defCornerRadius)
        bottomLeftRadius = typedArray.getDimension(R.styleable.CornerMaskView_radius_bottom_left, defCornerRadius)
        bottomRightRadius = typedArray.getDimension(R.styleable.CornerMaskView_radius_bottom_right, defCornerRadius)
        // 记得回收
        typedArray.recycle()

        // 背景画笔
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = bgColor
        }
        // roundPaint 用于清除圆角矩形内部
        roundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // CLEAR sets covered pixels to fully transparent, which only leaves holes because
            // drawing goes into an ARGB_8888 bitmap that has an alpha channel.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    private fun invalidateBgPaint() {
        if (::bgPaint.isInitialized) {
            // 画笔初始化之后设置颜色
            bgPaint.color = bgColor
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bgRect = RectF(0f, 0f, w.toFloat(), h.toFloat())
        // A zero width or height leaves no bitmap, and onDraw then retries with the current size.
        roundBitmap = if (w > 0 && h > 0) Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) else null
        roundBitmap?.let { roundCanvas = Canvas(it) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (roundBitmap == null) {
            if (width <= 0 || height <= 0) return
            roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            roundCanvas = Canvas(roundBitmap!!)
        }
        // Starts each frame fully transparent so the rectangle is not blended over last frame's
        // pixels, which matters when bgColor is translucent.
        roundBitmap?.eraseColor(Color.TRANSPARENT)
        roundCanvas.drawRect(bgRect, bgPaint)
        // 清除圆角矩形内部
        drawRoundPath(roundCanvas)
        // 画在canvas上
        canvas.drawBitmap(roundBitmap!!, 0f, 0f, null)
    }

    /**
     * Each corner is a 90° arc of the circle inscribed in a square of side 2r. E.g. width 100 and
     * r 10: the top-left arc sits in (0,0,20,20), starts at 180° and ends at (10,0), then the line
     * runs to (90,0). A radius of 0 skips the arc, so the path meets the corner point directly.
     */
    private fun drawRoundPath(canvas: Canvas) {
        roundPath.reset()
        roundPath.moveTo(0f, topLeftRadius)
        if (topLeftRadius > 0) {
            roundPath.arcTo(RectF(0f, 0f, topLeftRadius * 2f, topLeftRadius * 2f), 180f, 90f)
        }
        roundPath.lineTo(width - topRightRadius, 0f)
        if (topRightRadius > 0) {
            roundPath.arcTo(RectF(width - topRightRadius * 2f, 0f, width.toFloat(), topRightRadius * 2f),
                    -90f, 90f)
        }
        roundPath.lineTo(width.toFloat(), height - bottomRightRadius)
        if (bottomRightRadius > 0) {
            roundPath.arcTo(RectF(width - bottomRightRadius * 2f, height - bottomRightRadius * 2f,
                    width.toFloat(), height.toFloat()), 0f, 90f)
        }
        roundPath.lineTo(bottomLeftRadius, height.toFloat())
        if (bottomLeftRadius > 0) {
            roundPath.arcTo(RectF(0f, height - bottomLeftRadius * 2f, bottomLeftRadius * 2f,
                    height.toFloat()), 90f, 90f)
        }
        // Joins back to the start point (0, topLeftRadius) down the left edge.
        roundPath.close()
        canvas.drawPath(roundPath, roundPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (::roundCanvas.isInitialized) {
            // After this, roundBitmap is null, so a later onDraw takes its null branch and
            // allocates a new bitmap and canvas.
            roundCanvas.setBitmap(null)
        }
        roundBitmap = null
    }
}
