/*
 * Draws a rectangle of one colour with a transparent band cut along its top by a large circle, so
 * the band's lower edge is a shallow arc. The colour and two ratios are read from styled
 * attributes in init, and their setters trigger a redraw. Each onDraw fills an offscreen bitmap
 * with the colour, clears the circle from it, and copies the bitmap onto the view's canvas.
 * onSizeChanged rebuilds the bitmap and rectangle, and detaching drops the bitmap.
 */
package com.alvetro.niuwa.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.alvetro.niuwa.R

class TopArcTransparentView : View {

    /**
     * 圆心和View中点x坐标一致，半径为宽度的radiusRatio倍
     */
    private var _radiusRatio = 5f

    var radiusRatio: Float
        get() = _radiusRatio
        set(value) {
            _radiusRatio = value
            invalidate()
        }

    /**
     * 背景填充颜色
     */
    private var _bgColor = Color.RED

    var bgColor: Int
        get() = _bgColor
        set(value) {
            _bgColor = value
            invalidateBgPaint()
        }

    private var bgRect: RectF? = null
    /**
     * canvas背景层
     */
    private lateinit var circleCanvas: Canvas
    private var circleBitmap: Bitmap?= null

    /**
     * Scales with the current width, so it is 0 before layout; a width of 100 with ratio 5 gives
     * 500.
     */
    val radius: Float
        get() = width * _radiusRatio

    private var _arcRatio = 0.03f

    var arcRatio: Float
        get() = _arcRatio
        set(value) {
            _arcRatio = value
            invalidateBgPaint()
        }

    private var bgPaint: Paint? = null
    private var circlePaint: Paint? = null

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
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.TopArcTransparentView, defStyle, 0
        )

        _bgColor = a.getColor(R.styleable.TopArcTransparentView_bg_color,
            ContextCompat.getColor(context, R.color.green_e8))
        // These defaults match the field initialisers.
        _radiusRatio = a.getFloat(R.styleable.TopArcTransparentView_radius_ratio, 5f)
        _arcRatio = a.getFloat(R.styleable.TopArcTransparentView_arc_ratio, 0.03f)

        a.recycle()

        bgPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = bgColor
        }

        circlePaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            // CLEAR makes every pixel this paint covers fully transparent in the bitmap it draws
            // on.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    /**
     * Skips the paint while it is null, but still requests a redraw.
     */
    private fun invalidateBgPaint() {
        bgPaint?.apply {
            color = bgColor
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bgRect = RectF(0f, 0f, w.toFloat(), h.toFloat())
        // ARGB_8888 gives the layer an alpha channel, so the cleared circle can stay transparent.
        circleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        circleCanvas = Canvas(circleBitmap!!)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilds the layer when none exists, for example after onDetachedFromWindow has dropped
        // it.
        if (circleBitmap == null) {
            circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            circleCanvas = Canvas(circleBitmap!!)
        }
        /**
         * 先在circle层画好背景和圆形
         */
        circleBitmap?.eraseColor(Color.TRANSPARENT)
        // The layer was erased first, so each frame starts again from a full rectangle.
        circleCanvas.drawRect(bgRect!!, bgPaint!!)
        // The centre sits above the view at -radius*(1-arcRatio), so the circle reaches
        // arcRatio*radius below the top: width 100, ratio 5 and arcRatio 0.03 give radius 500 and
        // centre y -485, clearing down to y 15 in the middle.
        circleCanvas.drawCircle(width / 2f, -(radius) * (1 - arcRatio), radius, circlePaint!!)
        // Drawing on the separate layer keeps CLEAR from erasing what lies under this view.
        canvas.drawBitmap(circleBitmap!!, 0f, 0f, null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unbinds the canvas from the bitmap before the reference is dropped.
        circleCanvas.setBitmap(null)
        circleBitmap = null
    }
}
