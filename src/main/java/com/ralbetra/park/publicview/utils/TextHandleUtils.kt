/*
 * Turns raw text into styled or checked text for Android views: it highlights a keyword in text
 * rendered from HTML, blocks some characters from being typed into an EditText, and checks
 * phone-number strings with a regular expression.
 */
package com.ralbetra.park.publicview.utils

import android.graphics.Color
import android.text.Html
import android.text.InputFilter
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import java.util.regex.Pattern

/**
 * 文本控件相关工具类
 */
object TextHandleUtils {

    /**
     * 高亮关键字
     * 把原文中所有出现的关键字变成蓝色高亮
     */
    fun highlightMark(text: String, mark: String): Spanned {
        val spanned = Html.fromHtml(text)

        // An empty mark is skipped: indexOf("") returns the start offset itself, so linkEnd would
        // equal linkStart and the loop would never end.
        if (!TextUtils.isEmpty(mark)) {
            // The mark is searched in the rendered text, so HTML tags in the input cannot match
            // it.
            if (spanned.contains(mark)) {
                val length = mark.length
                var linkStart = spanned.indexOf(mark)
                while (linkStart != -1) {
                    val linkEnd = linkStart + length
                    (spanned as Spannable).setSpan(ForegroundColorSpan(
                            Color.parseColor("#1D85FE")),
                            linkStart,
                            linkEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // The search resumes at linkEnd, so matches never overlap: for "aaa" with mark
                    // "aa", only offsets 0 to 2 are coloured.
                    linkStart = spanned.indexOf(mark, linkEnd)
                }
            }
        }

        return spanned
    }

    /**
     * 屏蔽输入框中的表情
     */
    fun setEditTextInputSpeChat(editText: EditText) {
        // The filter checks each inserted character. If any is a surrogate (emoji use surrogate
        // pairs), a space separator or a paragraph separator, it returns "" and the whole
        // insertion is dropped. Returning null keeps the input as typed.
        val emojiFilter = InputFilter { source, start, end, dest, dstart, _ ->
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.SPACE_SEPARATOR.toInt() || type == Character.PARAGRAPH_SEPARATOR.toInt()) {
                    return@InputFilter ""
                }
            }
            null
        }
        // This assignment replaces any filters already set on the field.
        editText.filters = arrayOf(emojiFilter)
    }

    /**
     * 判断是否是手机号
     */
    fun isPhoneNumber(phone: String): Boolean = Pattern.matches("(\\+\\d+)?1[345879]\\d{9}$", phone)

}
