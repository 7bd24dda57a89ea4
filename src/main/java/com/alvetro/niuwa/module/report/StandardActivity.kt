/*
 * Shows a static screen whose back image closes the activity. setRemarkTextStyle copies the remark
 * text, finds the first occurrence of each of two fixed phrases and gives each found range a green
 * text appearance. It then writes the styled copy back to the view. setSpan ignores any range that
 * falls outside the text.
 */
package com.alvetro.niuwa.module.report

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.TextAppearanceSpan
import android.widget.ImageView
import android.widget.TextView
import com.alvetro.niuwa.R

class StandardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_standard)
        findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            finish()
        }
    }

    /**
     * Highlights the level texts inside the remark.
     */
    private fun setRemarkTextStyle() {
        // The builder holds a copy of the text, so the view only changes at the final assignment.
        val builder = SpannableStringBuilder(findViewById<TextView>(R.id.remark_standard)!!.text)
        // indexOf returns only the first match, or -1 when the phrase is absent; for example, the
        // remark "Reach Level 6" gives start 6 and end 13.
        val levelStart = findViewById<TextView>(R.id.remark_standard)!!.text.indexOf(LEVEL)
        if (levelStart > -1) {
            setSpan(builder, TextAppearanceSpan(this, R.style.GreenNormalText),
                    levelStart, levelStart + LEVEL.length,
                    findViewById<TextView>(R.id.remark_standard)!!.text.length)
        }
        // Each phrase gets its own span object, because setting the same object again would move
        // it rather than add a second range.
        val standardStart = findViewById<TextView>(R.id.remark_standard)!!.text.indexOf(STANDARD_CAMBRIDGE_LEVEL_1)
        if (standardStart > -1) {
            setSpan(builder, TextAppearanceSpan(this, R.style.GreenNormalText),
                    standardStart, standardStart + STANDARD_CAMBRIDGE_LEVEL_1.length,
                    findViewById<TextView>(R.id.remark_standard)!!.text.length)
        }
        findViewById<TextView>(R.id.remark_standard)!!.text = builder
    }

    private fun setSpan(builder: SpannableStringBuilder, span: CharacterStyle, start: Int, end: Int, length: Int) {
        // Rejects negative starts, empty ranges and ends past the text length, which
        // builder.setSpan would otherwise throw on.
        if (start >= 0 && end <= length && start < end) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the style.
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        private const val LEVEL = "Level 6"
        /**
         * Matched verbatim against the remark text, so it takes effect only if the layout's string
         * contains exactly these characters.
         */
        private const val STANDARD_CAMBRIDGE_LEVEL_1 = "\u5251\u6865\u5c11\u513f\u82f1\u8bed\u4e00\u7ea7\u6c34\u5e73"
        const val TAG = "StandardActivity"
    }
}
