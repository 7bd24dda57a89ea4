/*
 * Data-binding adapters that turn layout attribute values into view state: images loaded through
 * Glide into an ImageView or into the avatar of a StudyChartView, text taken from resource ids,
 * and text whose numeric runs are restyled in a bold asset font. Every adapter is a static
 * companion function, so layouts call it without an instance, and the number-handling adapters
 * share one regular expression. The two Glide adapters finish asynchronously, after the image
 * loads, while the text adapters set their result before returning.
 */
package com.alvetro.niuwa.module.report.ui.adapter

import android.databinding.BindingAdapter
import android.graphics.Bitmap
import android.graphics.Typeface
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.TypefaceUtil
import com.alvetro.niuwa.common.widget.customview.StudyChartView
import java.util.Locale
import java.util.regex.Pattern

@Suppress("unused")
class AchievementBindAdapter {

    companion object {
        private const val TAG = "AchievementBindAdapter"
        /**
         * Matches an optional sign, optional digits and an optional point, then at least one
         * digit; in "Read 3.5 hours, +12 words" it finds "3.5" and "+12".
         */
        private const val NUMBER_REGEX = "[-+]?[0-9]*\\.?[0-9]+"

        @JvmStatic
        @BindingAdapter("avatarUrl")
        fun setImageUrl(studyChartView: StudyChartView, path: String?) {
            Glide.with(studyChartView.context).load(path)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        // Runs once Glide has decoded the bitmap; the bitmap is wrapped in a
                        // circular rounded drawable before the chart view receives it as its
                        // avatar.
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            val circleBitmap = RoundedBitmapDrawableFactory.create(studyChartView.context.resources, resource)
                            circleBitmap.isCircular = true
                            studyChartView.userAvatar = circleBitmap
                        }
                    })
        }

        @JvmStatic
        @BindingAdapter("imageUrl")
        fun setImageByUrl(achievementImg: ImageView, url: String?) {
            // Glide's into call returns a target, so drawable is null only when url is null; in
            // that case the view is cleared of any image it showed before.
            val drawable = url?.let {
                Glide.with(achievementImg.context).load(it).into(achievementImg)
            }
            if (drawable == null) {
                achievementImg.setImageDrawable(null)
            }

        }

        @JvmStatic
        @BindingAdapter("imageSource")
        fun setImageByUrl(achievementImg: ImageView, url: Int) {
            achievementImg.setImageResource(url)
        }

        @JvmStatic
        @BindingAdapter("textResId")
        fun setTextResource(tv: TextView, id: Int) {
            tv.text = tv.context.getText(id)
        }

        @JvmStatic
        @BindingAdapter("scaleNumberInText")
        fun scaleNumberInText(textView: TextView, text: String) {
            val pattern = Pattern.compile(NUMBER_REGEX)
            val matcher = pattern.matcher(text)

            val spannableStringBuilder = SpannableStringBuilder(text)

            // Each match gets two spans over the same range: the bold asset typeface and the
            // BlackBigBoldText appearance. For "Rank 7 of 20" the spans cover indices 5 to 6 and
            // 10 to 12, end exclusive.
            while (matcher.find()) {
                // 获取匹配到的数字
                val group = matcher.group()
                val index = matcher.start()
                if (index > -1) {
                    val typeface = Typeface.createFromAsset(textView.context.resources.assets, "fonts/alvetro_bold.ttf")
                    spannableStringBuilder.setSpan(TypefaceUtil.CustomTypefaceSpan(typeface), index, index + group.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.setSpan(TextAppearanceSpan(textView.context, R.style.BlackBigBoldText), index, index + group.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            textView.text = spannableStringBuilder
        }

        @JvmStatic
        @BindingAdapter("scaleNumberInWhiteText")
        fun scaleNumberInWhiteText(textView: TextView, text: String) {
            val pattern = Pattern.compile(NUMBER_REGEX)
            val matcher = pattern.matcher(text)

            val spannableStringBuilder = SpannableStringBuilder(text)

            // Same steps as scaleNumberInText, except that matched numbers take the WhiteBigText
            // appearance.
            while (matcher.find()) {
                // 获取匹配到的数字
                val group = matcher.group()
                val index = matcher.start()
                if (index > -1) {
                    val typeface = Typeface.createFromAsset(textView.context.resources.assets, "fonts/alvetro_bold.ttf")
                    spannableStringBuilder.setSpan(TypefaceUtil.CustomTypefaceSpan(typeface), index, index + group.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.setSpan(TextAppearanceSpan(textView.context, R.style.WhiteBigText), index, index + group.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            textView.text = spannableStringBuilder
        }

        @JvmStatic
        @BindingAdapter("limit12Char")
        fun setLimit12Text(textView: TextView, text: String) {
            // Text longer than 12 characters is cut to its first 12 and passed through the
            // ellipsis_format string, so a 15-character name shows 12 characters plus that
            // format's extra text; text of 12 or fewer is shown unchanged.
            if (text.length > 12) {
                textView.text = String.format(Locale.getDefault(), textView.context.getString(R.string.ellipsis_format), text.substring(0, 12))
            } else {
                textView.text = text
            }
        }

        @JvmStatic
        @BindingAdapter("studyProcess")
        fun setProcess(studyChartView: StudyChartView, process: Float) {
            // The value is assigned straight to the chart, with no range check in this adapter.
            studyChartView.studyPercent = process
        }

        @BindingAdapter("level")
        @JvmStatic
        fun getLevelByTarget(targetTv: TextView, target: String) {
            // Only the first number in the text counts: "Target 5 then 8" shows "Level 5", and
            // text with no digits keeps the default and shows "Level 0".
            val matcher = Pattern.compile(NUMBER_REGEX).matcher(target)
            var level = "0"
            if (matcher.find()) {
                level = matcher.group()
            }
            targetTv.text = String.format("Level %s", level)
        }
    }

}
