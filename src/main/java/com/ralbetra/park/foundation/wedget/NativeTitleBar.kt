/*
 * Provides a title bar that inflates one bar layout into itself at a fixed height. Its setters
 * look up the back icon, title, right text and right icon inside that inflated view by id. The
 * title comes from the styleable text attribute at construction, and later changes go straight to
 * the title view. Clicks are reported through the two nested listener interfaces.
 */
package com.ralbetra.park.foundation.wedget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetra.park.foundation.R
import com.ralbetra.park.foundation.util.ScreenUtil

//标题栏
class NativeTitleBar:LinearLayout {

    constructor(context: Context) : this(context,null)
    constructor(context: Context,attrs: AttributeSet?) : this(context,attrs,0){
    }
    /**
     * Reads the text attribute before initView, because initView copies titleText into the title
     * view; a missing attribute gives an empty title. Property initializers run before this body,
     * so this assignment is not overwritten by the field's default.
     */
    constructor(context: Context,attrs: AttributeSet?,defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        mContext=context
        val array= getContext().obtainStyledAttributes(attrs,R.styleable.NativeTitleBar)
        this.titleText=array.getString(R.styleable.NativeTitleBar_text) ?: ""
        array.recycle()
        initView()
    }

    private var backClickListener: OnBackClickListener? = null
    /**
     * Height in dp, converted to pixels when the inflated bar is added.
     */
    private val barHeight=45f
    private var titleText="";//标题内容
    lateinit var mView: View
    lateinit var mContext:Context


    //初始化本操作栏
    private fun initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.foundation_native_bar, null)
        //初始化返回按钮
        mView.findViewById<ImageView>(R.id.foundation_bar_tv_back).setOnClickListener { backClickListener?.onBackClick(it) }
        this.addView(mView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(mContext, barHeight)));
        mView.findViewById<TextView>(R.id.foundation_bar_tv_title).text = ""+titleText
    }

    /**
     * Takes a drawable or color resource id, whereas setCounponBackgroundColor takes a resolved
     * color int.
     */
    fun setBackground(colorId: Int) {         //设置背景色
        mView.setBackgroundResource(colorId)
    }
    fun setCounponBackgroundColor(color:Int){
        mView.setBackgroundColor(color)
    }


    fun setRightText(rightText:String){
        mView.findViewById<TextView>(R.id.publicview_bar_tv_right).visibility=TextView.VISIBLE
        mView.findViewById<TextView>(R.id.publicview_bar_tv_right).text=rightText
    }
    /**
     * Shows the right text with a zero-alpha color, so it keeps its space in the bar and still
     * takes clicks while unseen.
     */
    fun setRightTextHide(rightText:String){
        setRightText(rightText)
        mView.findViewById<TextView>(R.id.publicview_bar_tv_right).setTextColor(0x00000000)
    }

    fun setRightTextColor(colorId: Int) {         //设置右侧颜色色
        mView.findViewById<TextView>(R.id.publicview_bar_tv_right).setTextColor(colorId)
    }

    fun setLeftImg(id: Int) {              //修改左侧图标
        mView.findViewById<ImageView>(R.id.foundation_bar_tv_back).setImageResource(id)
    }
    /**
     * The int is passed as a color filter value, tinting the icon, not as a resource id.
     */
    fun setBackIVColor(id: Int){
        mView.findViewById<ImageView>(R.id.foundation_bar_tv_back).setColorFilter(id)
    }

    fun setRightImg(id: Int) {             //修改右侧图标
        mView.findViewById<ImageView>(R.id.publicview_bar_iv_right).visibility=ImageView.VISIBLE
        mView.findViewById<ImageView>(R.id.publicview_bar_iv_right).setImageResource(id)
    }

    /**
     * The listener receives the right TextView, not the tapped icon, so one handler can serve both
     * right-side views.
     */
    fun setOnRightImgClick(onRightClickListener: OnRightClickListener){
        mView.findViewById<ImageView>(R.id.publicview_bar_iv_right).setOnClickListener {
            onRightClickListener.onRightClick(mView.findViewById<TextView>(R.id.publicview_bar_tv_right))
        }
    }

    //右侧菜单点击
    fun setOnRightClick(onRightClickListener: OnRightClickListener) {
        mView.findViewById<TextView>(R.id.publicview_bar_tv_right).setOnClickListener {
            onRightClickListener.onRightClick(mView.findViewById<TextView>(R.id.publicview_bar_tv_right))
        }
    }

    //修改标题
    fun setTitle(titleText: String) {
        mView.findViewById<TextView>(R.id.foundation_bar_tv_title).text = titleText
    }

    //获取标题
    fun getTitle():String{
        return mView.findViewById<TextView>(R.id.foundation_bar_tv_title).text.toString()
    }

    //设置标题颜色
    fun setTitleTextColor(color: Int) {
        mView.findViewById<TextView>(R.id.foundation_bar_tv_title).setTextColor(color)
    }

    //视图可见性
    fun setBackVisible(visible:Boolean){
        // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
        mView.findViewById<ImageView>(R.id.foundation_bar_tv_back).visibility=if (visible) View.VISIBLE else View.INVISIBLE
    }

    //返回点击接口
    interface OnBackClickListener {
        fun onBackClick(v: View)
    }

    //右侧点击接口
    interface OnRightClickListener {
        fun onRightClick(v: View)
    }

    fun setOnBackListener(onBackClickList: OnBackClickListener) {    //返回的键的点击监听
        backClickListener = onBackClickList
    }
}
