/*
 * Draws a study-progress chart. A rising parabolic curve is sampled at 29 points. The full curve
 * is drawn in grey, the studied part is stroked in colour over it, and the area under the studied
 * part is filled. Dashed vertical guides mark the begin and end points, an avatar marker sits
 * above the current progress and an icon sits at the end point. Attributes read once at
 * construction set sizes, colours, drawables and the starting progress, after which the paints are
 * built and the points' y values are cached. Each onDraw rebuilds the paths, scaling x to the
 * padded width while y stays in fixed dp.
 */
package com.alvetro.niuwa.common.widget.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import java.util.HashMap

class StudyChartView : View {

    companion object {
        private const val TAG = "StudyChartView"

        //curve
        /** 0._ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ [POINT_SIZE-1] */
        private const val POINT_SIZE = 29
        /**
         * Progress is mapped between point 4 and point 24 of the 29, so the marker never reaches
         * either end of the curve; the dashed guides and the end icon sit at these two indices.
         */
        private const val BEGIN_INDEX = 4
        private const val END_INDEX = POINT_SIZE - 5

        private const val ASPECT_RATIO = 1.75f
    }

    /** 终点图片 */
    private var endpointIcon: Drawable? = null
    /** 用户当前进度头像 */
    private var _userAvatar: Drawable? = null
    var userAvatar: Drawable?
        get() = _userAvatar
        set(value) {
            _userAvatar = value
            // Only redraws, since the avatar's bounds are recomputed on every draw.
            invalidate()
        }
    private var targetImage: Drawable? = null

    /**
     * Read as dimensions; when an attribute is absent, the fallback numbers are used as pixels as
     * given.
     */
    private var avatarRadius = 0f
    private var targetRadius = 0f
    private var dotRadius = 0f
    private var innerRadius = 0f

    /** 曲线颜色 */
    private var studyColor = Color.RED

    /** 填充色 */
    private var areaColor = Color.RED

    /** 曲线阴影 */
    private var shadowColor = Color.RED

    /** 总进度,0-1 */
    private var _studyPercent = 0f

    /** 映射到开始点与结束点之间的进度 */
    var studyPercent: Float
        get() = (BEGIN_INDEX + (END_INDEX - BEGIN_INDEX) * _studyPercent) / (POINT_SIZE - 1)
        set (value) {
            // Stores the raw fraction without clamping, while the getter returns the mapped value:
            // setting 0 reads back 4/28 ≈ 0.143, setting 0.5 reads 14/28 = 0.5 and setting 1 reads
            // 24/28 ≈ 0.857.
            _studyPercent = value
            invalidate()
        }

    /** 曲线粗细 */
    private var lineThickness = 0f

    /** 当前进度偏移量 */
    private var markerOffset = 0f

    /** 学习进度线条，画线用 */
    private lateinit var studyPaint: Paint
    /** 虚线画笔，画虚线用 */
    private lateinit var dashPaint: Paint
    /** 填充画笔 */
    private lateinit var areaPaint: Paint

    /**
     * Unscaled curve y of each sample point, filled once by initPoints; x is worked out at draw
     * time from the current width.
     */
    private lateinit var points: FloatArray
    private lateinit var avatarImage: ImageView

    private lateinit var curvePath: Path
    private lateinit var studyPath: Path
    private lateinit var areaPath: Path
    private lateinit var dashLinePath: Path

    constructor(context: Context) : super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Attributes left unset fall back to the defaults given below; the array is recycled
        // before the paints are built.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StudyChartView, defStyle, 0)

        endpointIcon = typedArray.getDrawable(R.styleable.StudyChartView_endpointIcon)
        _userAvatar = typedArray.getDrawable(R.styleable.StudyChartView_userAvatar)
        targetImage = typedArray.getDrawable(R.styleable.StudyChartView_targetImage)
        avatarRadius = typedArray.getDimension(R.styleable.StudyChartView_avatarRadius, 16f)
        markerOffset = typedArray.getDimension(R.styleable.StudyChartView_markerOffset, 48f)
        targetRadius = typedArray.getDimension(R.styleable.StudyChartView_targetRadius, 24f)
        dotRadius = typedArray.getDimension(R.styleable.StudyChartView_dotRadius, 10f)
        innerRadius = typedArray.getDimension(R.styleable.StudyChartView_innerRadius, 4f)
        studyColor = typedArray.getColor(R.styleable.StudyChartView_studyColor, ContextCompat.getColor(context, R.color.colorPrimary))
        shadowColor = typedArray.getColor(R.styleable.StudyChartView_shadowColor, ContextCompat.getColor(context, R.color.colorPrimary))
        areaColor = typedArray.getColor(R.styleable.StudyChartView_areaColor, ContextCompat.getColor(context, R.color.green_89_transparent))
        _studyPercent = typedArray.getFloat(R.styleable.StudyChartView_studyPercent, 0f)
        lineThickness = typedArray.getDimension(R.styleable.StudyChartView_lineThickness, 10f)
        typedArray.recycle()

        studyPaint = Paint()
        studyPaint.flags = Paint.ANTI_ALIAS_FLAG
        studyPaint.color = studyColor
        studyPaint.strokeCap = Paint.Cap.ROUND
        studyPaint.style = Paint.Style.STROKE
        studyPaint.strokeWidth = lineThickness

        areaPaint = Paint()
        areaPaint.flags = Paint.ANTI_ALIAS_FLAG
        // The areaColor attribute takes effect only when drawCurvePath assigns it to this paint
        // before filling.
        areaPaint.color = ContextCompat.getColor(context, R.color.green_89_transparent)
        areaPaint.style = Paint.Style.FILL

        dashPaint = Paint()
        dashPaint.flags = Paint.ANTI_ALIAS_FLAG
        dashPaint.color = ContextCompat.getColor(context, R.color.btn_disable_bg)
        dashPaint.strokeCap = Paint.Cap.ROUND
        dashPaint.style = Paint.Style.STROKE
        dashPaint.strokeWidth = DensityUtils.dp2px(2F).toFloat()
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(24F, 10F), 0F)

        avatarImage = ImageView(context)
        curvePath = Path()
        studyPath = Path()
        areaPath = Path()
        dashLinePath = Path()

        // The points depend only on constants and screen density, so computing them once is
        // enough.
        initPoints()
    }

    private fun initPoints() {
        points = FloatArray(POINT_SIZE)
        for (index in points.indices) {
            points[index] = getPointY(index)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // Height follows width alone and ignores the height spec, e.g. a width of 350 px gives a
        // height of 350 / 1.75 = 200 px.
        val height = (width / ASPECT_RATIO).toInt()
        setMeasuredDimension(width, height)
    }

    /** 传入x比例[fraction]，返回y坐标 */
    private fun getYByFraction(fraction: Float): Float {
        // Parabola in dp: fraction 0 gives 130 dp, 0.5 gives 103 dp and 1 gives 22 dp; because
        // screen y grows downward, the curve rises to the right.
        return DensityUtils.dp2px((-108 * fraction * fraction + 130)).toFloat()
    }

    /** 传入x坐标[index]，返回[index]与前一个点中间的y坐标 */
    private fun getYByMiddleX(index: Int): Float {
        // Half a step before index, e.g. index 1 gives 0.5/28. drawCurvePath uses this on-curve
        // midpoint as the quadratic control point between index-1 and index.
        val fraction = (index - 0.5f) / (POINT_SIZE - 1) * 1.0f
        return DensityUtils.dp2px((-108 * fraction * fraction + 130)).toFloat()
    }

    /** 根据点[index], 返回points[index] y坐标 */
    private fun getPointY(index: Int): Float {
        return getYByFraction(index / (POINT_SIZE - 1.0f))
    }

    /** 画垂直虚线 */
    private fun drawDashLines(realWidth: Int, canvas: Canvas) {
        //开始点虚线
        var x = getRealXAt(paddingLeft, realWidth, BEGIN_INDEX)
        // Each guide spans the full view height, regardless of padding.
        var topY = 0f
        var bottomY = height.toFloat()
        dashLinePath.moveTo(x, topY)
        dashLinePath.lineTo(x, bottomY)
        canvas.drawPath(dashLinePath, dashPaint)
        //结束点虚线
        x = getRealXAt(paddingLeft, realWidth, END_INDEX)
        // Clears the first guide so that this draw strokes only the end guide.
        dashLinePath.rewind()
        dashLinePath.moveTo(x, topY)
        dashLinePath.lineTo(x, bottomY)
        canvas.drawPath(dashLinePath, dashPaint)
    }

    /** 画曲线以及下面的填充 */
    private fun drawCurvePath(realWidth: Int, canvas: Canvas) {
        curvePath.reset()
        studyPath.reset()
        areaPath.reset()
        // The fill starts at the bottom-left corner and climbs the left edge to the height of
        // point 0, so it reaches the view's edge even with left padding.
        areaPath.moveTo(0f, height.toFloat())
        val beginY = getRealY(paddingTop, getYByFraction(0f))
        areaPath.lineTo(0f, beginY)
        var previousX = 0f
        // Adding 0.5 rounds to the nearest point. A studyPercent of 0.5 gives 14.5, so segments up
        // to index 14 join the studied and filled paths. At zero progress the value is 4.5, which
        // stops at BEGIN_INDEX.
        val studyIndex = studyPercent * (POINT_SIZE - 1) + 0.5f
        var endX = 0F
        for (index in points.indices) {
            val y = points[index]
            val x = getRealXAt(paddingLeft, realWidth, index)
            val realY = getRealY(paddingTop, y)
            if (index == 0) {
                curvePath.moveTo(x, realY)
                studyPath.moveTo(x, realY)
                // Point 0 has the same height as beginY, so this segment runs flat from the left
                // edge to paddingLeft.
                areaPath.quadTo(x / 2f, (beginY + realY) / 2f, x, realY)
            } else {
                val middleX = (x + previousX) / 2
                val middleRealY = getRealY(paddingTop, getYByMiddleX(index))
                curvePath.quadTo(middleX, middleRealY, x, realY)
                // The grey curve takes every segment, while the studied path and fill stop at the
                // rounded index; endX keeps the last included x for closing the fill.
                if (index <= studyIndex) {
                    studyPath.quadTo(middleX, middleRealY, x, realY)
                    areaPath.quadTo(middleX, middleRealY, x, realY)
                    endX = x
                }
            }
            previousX = x
        }
        //底部曲线
        studyPaint.color = ContextCompat.getColor(context, R.color.progress_grey_color)
        canvas.drawPath(curvePath, studyPaint)
        //已学部分
        studyPaint.color = studyColor
        studyPaint.setShadowLayer(lineThickness / 2, 0f, lineThickness / 2, shadowColor)
        // A software layer is needed because hardware acceleration on older Android versions
        // ignores shadow layers on paths; the shadow falls half a line thickness below the stroke.
        setLayerType(LAYER_TYPE_SOFTWARE, studyPaint) // 关闭硬件加速
        canvas.drawPath(studyPath, studyPaint)
        // Cleared so that the grey curve on the next frame has no shadow.
        studyPaint.clearShadowLayer()
        //填充颜色
        areaPath.lineTo(endX, height.toFloat())
        areaPath.close()
        areaPaint.color = areaColor
        canvas.drawPath(areaPath, areaPaint)
    }

    /** 终点图片 */
    private fun drawTargetImage(realWidth: Int, canvas: Canvas) {
        // width and height here hold the end point's x and y, not sizes.
        val width = getRealXAt(paddingLeft, realWidth, END_INDEX).toInt()
        val height = getRealY(paddingTop, getPointY(END_INDEX)).toInt()
        // The icon is a 24 dp square centred on the end point, since the bounds extend half of
        // this value each way.
        val halfWidth = DensityUtils.dp2px(24F).toInt()
        endpointIcon?.apply {
            setBounds(width - halfWidth / 2, height - halfWidth / 2,
                    width + halfWidth / 2, height + halfWidth / 2)
            draw(canvas)
        }
    }

    /** 头像指针 */
    private fun drawUserAvatar(realWidth: Int, canvas: Canvas) {
        // x comes from the mapped progress, and y recomputes the curve at that fraction, so the
        // marker lies on the curve even between sample points.
        val realPointX = getRealX(paddingLeft, realWidth, studyPercent).toInt()
        val realPointY = getRealY(paddingTop, getYByFraction(studyPercent)).toInt()
        // The images are centred markerOffset pixels above the curve point, while the dot stays on
        // the curve.
        val targetPointY = (realPointY - markerOffset).toInt()

        val headRadius = targetRadius.toInt()
        targetImage?.apply {
            val targetLeft = realPointX - headRadius
            val targetTop = targetPointY - headRadius
            val targetRight = realPointX + headRadius
            val targetBottom = targetPointY + headRadius
            setBounds(targetLeft, targetTop, targetRight, targetBottom)
            draw(canvas)
        }

        val avatarRadiusInt = avatarRadius.toInt()
        // Drawn after targetImage so that the avatar sits on top; each drawable is skipped when
        // null.
        _userAvatar?.apply {
            val avatarLeft = realPointX - avatarRadiusInt
            val avatarTop = targetPointY - avatarRadiusInt
            val avatarRight = realPointX + avatarRadiusInt
            val avatarBottom = targetPointY + avatarRadiusInt
            setBounds(avatarLeft, avatarTop, avatarRight, avatarBottom)
            draw(canvas)
        }

        // areaPaint is reused here: a studyColor disc under a white disc of innerRadius forms a
        // ring, and drawCurvePath sets the fill colour again on the next frame.
        areaPaint.color = studyColor
        canvas.drawCircle(realPointX.toFloat(), realPointY.toFloat(), dotRadius, areaPaint)
        areaPaint.color = Color.WHITE
        canvas.drawCircle(realPointX.toFloat(), realPointY.toFloat(), innerRadius, areaPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Horizontal space between the paddings; every x position scales to it.
        val realWidth = width - paddingLeft - paddingRight

        // The call order sets the layering: guides at the bottom, then the curve, the marker, and
        // the end icon on top.
        drawDashLines(realWidth, canvas)
        drawCurvePath(realWidth, canvas)
        drawUserAvatar(realWidth, canvas)
        drawTargetImage(realWidth, canvas)
    }

    /**
     * Only shifts by the top padding; y is never scaled to the view height.
     */
    private fun getRealY(paddingTop: Int, y: Float): Float = y + paddingTop

    private fun getRealX(paddingLeft: Int, realWidth: Int, percent: Float) =
            realWidth * percent + paddingLeft

    /**
     * For example, index 14 with realWidth 280 and paddingLeft 20 gives 280 * 14 / 28 + 20 = 160.
     */
    private fun getRealXAt(paddingLeft: Int, realWidth: Int, index: Int) =
            realWidth * index / (POINT_SIZE - 1f) + paddingLeft

    /** 根据id找到并保存view, 用一个HashMap保存 */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Creates the map on first use and stores each findViewById result; a null result is stored
     * too, but because it reads back as null it is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * Empties the map but keeps it for later lookups.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

}
