/*
 * Plays a two-page video guide with a skip label that counts down before it can be tapped, then
 * hands off to one of two home screens. initView wires the pager, makes the skip label unclickable
 * and starts MyTimer. The timer's ticks update the label, and its finish makes the label
 * clickable. A click reads BaseManager.isGuideFlag to pick the target and then finishes this
 * activity. The time between onResume and onPause is reported through BuryPointUtils, and
 * onDestroy cancels the timer.
 */
package com.ralbetra.shop.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ralbetra.park.business.data.bean.GroupInfo
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.business.ui.fragment.CustomeConversationListFramentB
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.business.ui.video.VideoGuideFragment
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.home.MainContract
import com.ralbetra.shop.ui.home.MainPresenter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_welcome_guide.*

class WelcomeGuideActivity : BaseMvpActivity<MainPresenter>(), MainContract.IMainView {

    // Counts down four seconds in one-second steps. onTick shows the whole seconds left using
    // integer division, so 3400 ms remaining gives "3s". onFinish replaces this with the fixed
    // skip text and makes the label clickable.
    internal inner class MyTimer : CountDownTimer(4000, 1000) {
        override fun onFinish() {
            tv_guid_skip.text = "跳过"
            tv_guid_skip.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_guid_skip.text = (millisUntilFinished / 1000).toString() + "s"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome_guide
    }

    override fun showData(requestCode: Int, t: Any?) {
    }

    override fun showMessage(requestCode: Int, message: String?) {
    }

    override fun initData() {

    }

    override fun registerPresenter(): Class<MainPresenter> {
        return MainPresenter::class.java
    }

    override fun initView() {
        super.initView()
        mSwipeBackHelper.setSwipeBackEnable(false)

        initViewPager()
        tv_guid_skip.setOnClickListener {
            // isGuideFlag is written by saveLoginInfo in VerificationCodePresenter. True opens
            // BusinessMainActivity and false opens MainActivity.
            if (BaseManager.isGuideFlag) {
                startActivity(Intent(this, BusinessMainActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            // finish() removes the guide from the back stack, so pressing Back on the home screen
            // does not return here.
            finish()
        }
        // skip stays disabled until the countdown finishes
        tv_guid_skip.isClickable = false
        // The timer is kept in a field so that onDestroy can cancel it. Each run of initView
        // replaces any earlier reference with a new MyTimer.
        timer = MyTimer()
        timer?.start()
        BuryPointUtils.trackPvUv(this, "APP开机页", "9180")
    }

    private fun initViewPager() {
        val mFragmentManager = supportFragmentManager
        val mAdapter = VPFragmentAdapter(mFragmentManager)
        // Each page plays a raw video, addressed by an android.resource URI built from the package
        // name and the raw resource id.
        val fragment1 = VideoGuideFragment.newInstance("android.resource://" + packageName + "/"
                + R.raw.novice_guide_1)
        val fragment2 = VideoGuideFragment.newInstance("android.resource://" + packageName + "/"
                + R.raw.novice_guide_2)
        mAdapter.addFragment(fragment1, "")
        mAdapter.addFragment(fragment2, "")
        // With an offscreen limit of 1 and only two pages, both fragments stay attached while
        // either page is shown.
        vp_video.setOffscreenPageLimit(1)
        vp_video.setAdapter(mAdapter)

        vp_video.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only two indicator images exist, so any position other than 0 is treated as the
                // second page.
                if (position == 0) {
                    iv_splash_left.setImageResource(R.mipmap.icon_splash_select)
                    iv_splash_right.setImageResource(R.mipmap.icon_splash_unselect)
                } else {
                    iv_splash_left.setImageResource(R.mipmap.icon_splash_unselect)
                    iv_splash_right.setImageResource(R.mipmap.icon_splash_select)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun getAssistantList() {
        BusinessHttpClientUtils.Builder.build()
                .getZsList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any?> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(o: Any) {
                        onAssistantListLoaded(o as ResDelegate<List<GroupInfo>?>)
                    }

                    // stores the IM accounts of the known assistants by their user name
                    fun onAssistantListLoaded(resDelegate: ResDelegate<List<GroupInfo>?>) {
                        val groupInfoList = resDelegate.data
                        if (groupInfoList != null && groupInfoList.isNotEmpty()) {
                            val size = groupInfoList.size
                            for (i in 0 until size) {
                                val info = groupInfoList[i]
                                if (info.username == "流量助手") {
                                    CustomeConversationListFramentB.LLZS = info.imAccount
                                }
                                if (info.username == "带看助手") {
                                    CustomeConversationListFramentB.DKZS = info.imAccount

                                }
                                if (info.username == "收藏分享助手") {
                                    CustomeConversationListFramentB.SCFXZS = info.imAccount
                                }
                                if (info.username == "领券助手") {
                                    CustomeConversationListFramentB.LQZS = info.imAccount
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }

    private var timer: MyTimer? = null

    // Holds the time in milliseconds of the last onResume. onPause subtracts it, so each
    // resume/pause cycle reports its own stay time.
    var resumeTime: Long = 0
    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // For example, resuming at 10000 ms and pausing at 13500 ms gives a stay time of 3500,
        // which is sent as the string "3500".
        val staytime = System.currentTimeMillis() - resumeTime
        BuryPointUtils.trackStayTime(this, "APP开机页_Z", "9181", staytime.toString())
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops any further ticks and the onFinish call, which
        // would otherwise write to the skip label after the activity is gone.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }
}
