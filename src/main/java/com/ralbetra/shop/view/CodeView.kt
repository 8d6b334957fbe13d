/*
 * Collects a code through one EditText whose typed text is moved, entry by entry, into the codes
 * list and shown across six TextView slots. Text changes and the delete key edit codes, and each
 * edit runs refreshViews. That call redraws the slots, highlights the next slot and tells the
 * listener whether six entries are present. Focus changes switch between that highlight and plain
 * backgrounds.
 */
package com.ralbetra.shop.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralbetra.shop.R

/**
 * 六位验证码输入控件
 */
class CodeView : RelativeLayout {
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All constructors end here. mContext must be set before initView because inflation uses it.
     */
    constructor(context: Context, attrs: AttributeSet?,defStyle:Int) : super(context, attrs, defStyle){
        this.mContext=context;
        initView()
    }

    private lateinit var rootView:View
    private lateinit var firstTextView:TextView
    private lateinit var secondTextView:TextView
    private lateinit var thirdTextView:TextView
    private lateinit var fourthTextView:TextView
    private lateinit var fifthTextView:TextView
    private lateinit var sixthTextView:TextView
    private lateinit var etCode:EditText
    private lateinit var inputMethodManager: InputMethodManager
    private val  textViews=ArrayList<TextView>()
    /**
     * Holds entries in typing order. Each element is whatever text the EditText held at one
     * change, usually one character.
     */
    private val codes=ArrayList<String>()
    private var inputListener:OnInputListener?=null
    lateinit var mContext: Context

    @SuppressLint("InflateParams")
    private fun initView() {
        inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        // The view is inflated without a parent, so the layout params given to addView at the end
        // decide its size: full width, with height wrapping the content.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.code_view, null);
        firstTextView=rootView.findViewById<TextView>(R.id.code_view_1)
        secondTextView=rootView.findViewById<TextView>(R.id.code_view_2)
        thirdTextView=rootView.findViewById<TextView>(R.id.code_view_3)
        fourthTextView=rootView.findViewById<TextView>(R.id.code_view_4)
        fifthTextView=rootView.findViewById<TextView>(R.id.code_view_5)
        sixthTextView=rootView.findViewById<TextView>(R.id.code_view_6)
        etCode=rootView.findViewById<EditText>(R.id.et_code)
        textViews.add(firstTextView)
        textViews.add(secondTextView)
        textViews.add(thirdTextView)
        textViews.add(fourthTextView)
        textViews.add(fifthTextView)
        textViews.add(sixthTextView)
        setupListeners()
        addView(rootView,RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
    }


    private fun setupListeners() {
        // Gaining focus redraws the slots with the current one highlighted, and losing focus
        // clears every highlight.
        etCode.setOnFocusChangeListener { v, hasFocus ->
            when{
                hasFocus->refreshViews()
                else->resetBackgrounds()
            }
        }
        etCode.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field fires this listener again with empty text, which this check
                // skips, so each input is recorded once.
                if (s!=null&&s.isNotEmpty()){
                    findViewById<EditText>(R.id.et_code).setText("")
                    // The whole current text becomes one entry. For example, pasting 12 adds a
                    // single entry "12".
                    codes.add(s.toString())
                    refreshViews()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        etCode.setOnKeyListener { v, keyCode, event ->
            when{
                keyCode == KeyEvent.KEYCODE_DEL -> {
                    // Only ACTION_DOWN is handled, so one press removes one entry instead of two.
                    // With no entries the listener returns false and the event falls through to
                    // the EditText.
                    if (event!=null&&event.action==KeyEvent.ACTION_DOWN&&codes.size>0){
                        codes.removeAt(codes.size-1)
                        refreshViews()
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener  false
                }
                else->return@setOnKeyListener false
            }
        }
    }


    /**
     * 页面更新
     */
    private fun refreshViews() {
       // Slot i shows codes[i], or an empty string when fewer entries exist. Entries beyond the
       // sixth are not shown.
       var first=if (codes.size>=1) codes[0] else ""
       var second=if (codes.size>=2) codes[1] else ""
       var third=if (codes.size>=3) codes[2] else ""
       var fourth=if (codes.size>=4) codes[3] else ""
       var fifth=if (codes.size>=5) codes[4] else ""
       var sixth=if (codes.size>=6) codes[5] else ""
        firstTextView.text=first
        secondTextView.text=second
        thirdTextView.text=third
        fourthTextView.text=fourth
        fifthTextView.text=fifth
        sixthTextView.text=sixth
        // Highlight and callback run after every change, so the listener sees each step.
        highlightCurrent()
        notifyListener()
    }

    /**
     * 恢复所有背景
     */
    private fun resetBackgrounds(){
        firstTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        secondTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        thirdTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        fourthTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        fifthTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        sixthTextView.setBackgroundResource(R.drawable.layout_edit_bg)
    }
    /**
     * 高亮显示当前索引
     */
    private fun highlightCurrent(){
        // Clears every highlight first so only one slot ends up blue.
        firstTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        secondTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        thirdTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        fourthTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        fifthTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        sixthTextView.setBackgroundResource(R.drawable.layout_edit_bg)
        // The blue slot is the next one to fill, at index codes.size. For example, 2 entries
        // highlight the third slot, and from 5 entries on the sixth stays blue.
        if(codes.size==0) firstTextView.setBackgroundResource(R.drawable.layout_edit_blue_bg)
        if(codes.size==1) secondTextView.setBackgroundResource(R.drawable.layout_edit_blue_bg)
        if(codes.size==2) thirdTextView.setBackgroundResource(R.drawable.layout_edit_blue_bg)
        if(codes.size==3) fourthTextView.setBackgroundResource(R.drawable.layout_edit_blue_bg)
        if(codes.size==4) fifthTextView.setBackgroundResource(R.drawable.layout_edit_blue_bg)
        if(codes.size>=5) sixthTextView.setBackgroundResource(R.drawable.layout_edit_blue_bg)
    }
    /**
     * 通知输入状态：输满六位时回调结果，否则回调未完成
     */
    private fun notifyListener() {
        // No callback is made before setOnInputListener is called.
        inputListener?: return
        // Exactly six entries report complete, and any other count, including more than six,
        // reports incomplete.
        if (codes.size==6) inputListener?.onInputComplete(getResult()) else inputListener?.onInputIncomplete()
    }
    fun setOnInputListener(onInputListener:OnInputListener){
        inputListener=onInputListener
    }


    /**
     * 获得输入结果 如 123456
     */
    private fun getResult(): String {
        // Joins entries in input order. For example, ["1","2","3","4","5","6"] gives "123456".
        val stringBuilder=StringBuilder()
        for (code in codes){
            stringBuilder.append(code)
        }
        return stringBuilder.toString()
    }
    /**
     * 回调接口
     */
    interface OnInputListener{
        fun onInputIncomplete()
        fun onInputComplete(code:String)
    }
}
