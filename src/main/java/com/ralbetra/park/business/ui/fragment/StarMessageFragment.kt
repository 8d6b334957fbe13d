/*
 * Shows the starred users of the current RongIM account in a RecyclerView whose adapter is built
 * over mList. initView hooks up the adapter. onStart asks the presenter for data, waiting 4000 ms
 * on the first start and asking at once on later starts. onSuccess replaces the adapter's rows
 * with the result and switches contentLayout to its empty state or hides its notice. onDestroyView
 * drops any pending delayed request.
 */
package com.ralbetra.park.business.ui.fragment

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.StarUserBean
import com.ralbetra.park.business.ui.adapter.StarUserAdapter
import com.ralbetra.park.business.ui.home.BusinessMainContract
import com.ralbetra.park.business.ui.home.BusinessMainPresenter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import io.rong.imkit.RongIM

class StarMessageFragment : BaseMvpFragment<BusinessMainPresenter>(), BusinessMainContract.IBusinessMainView {


    /**
     * The list handed to StarUserAdapter when it is built; onSuccess refills the adapter's rows
     * through getData.
     */
    private val mList: MutableList<StarUserBean> = mutableListOf()
    /**
     * Kept from initView so that onSuccess can find contentLayout; it stays null until initView
     * has run.
     */
    private var mView: View? = null
    //首次进入时延迟加载
    private var isFrist = true
    private var mAdapter: StarUserAdapter? = null
    private var mHandler: Handler? = null
    override fun getLayoutId(): Int {
        return R.layout.business_fragment_msg_star
    }
    override fun registerPresenter(): Class<BusinessMainPresenter> = BusinessMainPresenter::class.java

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        StatusBarUtil2.setStatusBarDarkTheme(activity, true)
        initList(view)
    }

    override fun onStart() {
        super.onStart()
        if(isFrist){
            // The Handler is made on the main thread in onStart, and its delayed call is the one
            // onDestroyView removes.
            mHandler = Handler()
            mHandler?.postDelayed({
                getStarUserList()
            }, 4000)
            // The flag is cleared at once, so a stop and start within the 4 s wait sends an
            // immediate request while the delayed one is still queued.
            isFrist = false
        }else{
            getStarUserList()

        }

    }
    /**
     * activity!! throws if the fragment is not attached when the view is set up.
     */
    private fun initList(view: View) {
        val activity = activity
        // 创建Adapter
        mAdapter = StarUserAdapter(activity!!, mList)
        val layoutManager = LinearLayoutManager(activity) // 创建布局管理
        view.run {
            findViewById<RecyclerView>(R.id.rv_star_user_list).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rv_star_user_list).adapter =  mAdapter
        }

    }

    /**
     * Sends the current RongIM user id as imAccount, with tag 1001; onSuccess does not check the
     * tag.
     */
    private fun getStarUserList() {
        //创建参数
        val params = ParamsBuilder.create()
            .addString("imAccount", RongIM.getInstance().currentUserId)
            .toJsonObject()
        //调用逻辑
        presenter.getStarUserList(1001, params)
    }

    override fun onSuccess(tag: Int, data: Any?) {

        // This is an unchecked cast, so a null or non-ArrayList result throws here before any row
        // is touched.
        val tempList = data as ArrayList<StarUserBean>
        //刷新列表
        mAdapter?.getData()?.clear()
        mAdapter?.getData()?.addAll(tempList)
        mAdapter?.notifyDataSetChanged()
        mAdapter?.run {
            // run is inline, so these returns leave onSuccess itself; an empty list never reaches
            // hideNotify.
            if(this.getData()?.size == 0){
                mView?.run {
                    val findViewById = findViewById<MultipleStatusLayout>(R.id.contentLayout);
                    findViewById?.run {
                        showEmpty()
                        return
                    }
                }

                // Returns even when the view or layout is missing, so hideNotify is still skipped.
                return
            }
        }
        mView?.run {
            val findViewById = findViewById<MultipleStatusLayout>(R.id.contentLayout);
            findViewById?.run {
                hideNotify()
            }
        }
    }

    /**
     * Errors are ignored, so the earlier rows and status view stay as they were.
     */
    override fun showError(tag: Int, msg: String?) {

    }

    override fun onDestroyView() {
        // Removes the pending 4 s request so that getStarUserList does not run after the view is
        // gone.
        mHandler?.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
