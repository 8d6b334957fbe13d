/*
 * A search box built by inflating layout_search into this LinearLayout, wrapping an EditText and a
 * clear icon. Every text change shows or hides the icon and forwards the raw text to
 * OnSearchListener. The keyboard's search action instead forwards the trimmed text and hides the
 * keyboard, or shows a toast when the text is blank. The setters write straight to the inner
 * views, which init creates before any of them can be called.
 */
package com.ralbetra.shop.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetra.park.foundation.util.KeyboardUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.shop.R
import com.ralbetra.shop.util.TextHandleUtils

class SearchEdit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var listener: OnSearchListener? = null
    lateinit var mView: View
    private lateinit var passWord: EditText
    lateinit var mContext: Context

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        this.mContext = context
        // Inflated without a parent, then added below with MATCH_PARENT (-1) in both directions so
        // it fills this layout.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_search, null)
        passWord = mView.findViewById(R.id.search_et)
        val ivClear = mView.findViewById<ImageView>(R.id.edit_password_iv_clear)
        passWord.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    ivClear.visibility = View.INVISIBLE
                } else {
                    ivClear.visibility = View.VISIBLE
                }
                // Fires for programmatic changes too, so the clear icon and setEditText also
                // notify the listener, the clear icon with an empty string.
                listener?.onSearch(s.toString())
            }
        })
        ivClear.setOnClickListener {
            passWord.setText("")
        }
        passWord.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Typing "  shoes " sends "shoes" here, while the watcher above has already sent
                // it untrimmed. Entering "   " trims to empty and shows the toast.
                val keyword = passWord.text.toString().trim()
                if (!TextUtils.isEmpty(keyword))   {
                    listener?.onSearch(keyword)
                    KeyboardUtils.hideKeyboard(passWord)
                }
                else
                    ToastUtil.showSuccessToast("搜索内容为空", mContext)
                // The search action is consumed whether or not the text was empty. Other actions
                // return false and fall through to default handling.
                true
            } else false
        }
        TextHandleUtils.setEditTextInputSpeChat(passWord)
        addView(mView, LinearLayout.LayoutParams(-1, -1))
    }

    fun setBackground(resid: Int) {
        mView.setBackgroundResource(resid)
    }

    fun getEditText(): String? {
        return passWord.text.toString()
    }

    fun setEditHint(hint: String) {
        passWord.hint = hint
    }

    fun setEditText(content: String) {
        passWord.setText(content, TextView.BufferType.EDITABLE)
    }

    fun setOnSearchListener(listener: SearchEdit.OnSearchListener) {
        this.listener = listener
    }

    fun getEditView(): EditText {
        return passWord
    }
    fun setClickListener(clickListener:OnClickListener){
        // Making the field unfocusable keeps taps from opening the keyboard, so they reach the
        // click listener instead.
        passWord.isFocusable=false
        passWord.setOnClickListener(clickListener)
    }

    interface OnSearchListener {
        fun onSearch(text: String?)
    }
}
