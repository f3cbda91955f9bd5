/*
 * Hosts three bottom tabs and swaps their fragments inside one container. Every tab change, tapped
 * or picked from a launch intent, goes through onClick, which sends an analytics event and calls
 * changeFragment. changeFragment hides the tab now shown and shows or adds the chosen one in a
 * single transaction. fTag values double as fragment manager tags, so restored fragments are found
 * again.
 */
package com.sylelio.zd.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseFragment
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.util.toast
import com.sylelio.zd.main.home.HomeFragment
import com.sylelio.zd.main.mine.MineFragment
import com.sylelio.zd.main.source.SourceSpFragment
import com.sylelio.zd.main.source.data.SourceFilterFromWeb
import com.sylelio.zd.web.SchemeHelper

class MainActivity : AppCompatActivity(), View.OnClickListener {

    private val homeFragment by lazy { HomeFragment().apply { fTag = TAG_HOME } }
    private val sourceSpFragment by lazy { SourceSpFragment().apply { fTag = TAG_SOURCE } }
    private val mineFragment by lazy { MineFragment().apply { fTag = TAG_MINE } }
    /**
     * Ordered home, source, mine; extraJump clicks them by these indexes.
     */
    private var bottomButtons = emptyArray<View>()
    private var currentFragment: BaseFragment? = null
    /**
     * Time of the last back press that showed the exit hint; 0 before the first.
     */
    private var time = 0L

    companion object {
        private const val EXTRA_TAG = "extra_tag"
        const val TAG_MINE = "mine"
        const val TAG_SOURCE = "source"
        const val TAG_HOME = "home"

        fun createIntent(context: Context, tag: String): Intent {
            return Intent(context, MainActivity::class.java).putExtra(EXTRA_TAG, tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomButtons =
            arrayOf<View>(findViewById(R.id.btn_main_home), findViewById(R.id.btn_main_source), findViewById(R.id.btn_main_mine))
        bottomButtons.forEach { it.setOnClickListener(this) }
        // Posts a source request with 0 and null each time the activity is created, before any tab
        // is shown.
        LiveEventBus.get().with(SourceFilterFromWeb.KEY_SOURCE_REQUEST).post(SourceFilterFromWeb(0, null))
        extraJump(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        extraJump(intent)
    }

    private fun extraJump(intent: Intent?) {
        // A data URI goes to SchemeHelper first; the tab choice below runs either way.
        intent?.data?.let { SchemeHelper.schemeJump(this, it) }
        // No extra means home, and a tag matching none of the three selects nothing. performClick
        // runs onClick, so the analytics event is sent too.
        when (intent?.getStringExtra(EXTRA_TAG) ?: TAG_HOME) {
            TAG_HOME -> {
                bottomButtons[0].performClick()
            }
            TAG_SOURCE -> {
                bottomButtons[1].performClick()
            }
            TAG_MINE -> {
                bottomButtons[2].performClick()
            }
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.btn_main_home -> {
                    BuriedHelper.sendCustomBuriedEvent("KHC_bottom_Homepage_click")
                    changeFragment(it.id)
                }
                R.id.btn_main_source -> {
                    BuriedHelper.sendCustomBuriedEvent("KHC_bottom_CarSelection_click")
                    changeFragment(it.id)
                }
                R.id.btn_main_mine -> {
                    BuriedHelper.sendCustomBuriedEvent("KHC_bottom_My_click")
                    changeFragment(it.id)
                }
            }
        }
    }

    private fun changeFragment(id: Int) {
        bottomButtons.forEach { it.isSelected = it.id == id }
        val transaction = supportFragmentManager.beginTransaction()
        // After recreation the field is empty, so the tab the manager restored as shown is hidden.
        val currentTag = currentFragment?.fTag
            ?: supportFragmentManager.fragments.firstOrNull { it is BaseFragment && !it.isHidden }?.tag
        val newFragment = when (id) {
            R.id.btn_main_home -> homeFragment
            R.id.btn_main_source -> sourceSpFragment
            else -> mineFragment
        }
        val newTag = newFragment.fTag
        // Shadows the field with the instance the manager holds under that tag, which may be a
        // restored one.
        val currentFragment = supportFragmentManager.findFragmentByTag(currentTag)
        currentFragment?.let { transaction.hide(it) }
        // Adds on first use; later the manager's own instance is shown, since after recreation the
        // lazy property is a fresh object that was never added.
        if (supportFragmentManager.findFragmentByTag(newTag) == null) {
            transaction.add(R.id.fl_main_content_panel, newFragment, newTag)
        } else {
            transaction.show(supportFragmentManager.findFragmentByTag(newTag)!!)
        }
        // Only its fTag is read later, so the lazy instance suffices even when the manager's copy
        // was shown.
        this.currentFragment = newFragment
        transaction.commit()
    }

    // A second back press within two seconds exits
    override fun onBackPressed() {
        val current = System.currentTimeMillis()
        // Example: a first press always shows the hint and sets time; a press 1500 ms later exits,
        // while one 2500 ms later shows the hint again and resets time.
        if ((current - time) > 2000) {
            toast(getString(R.string.exit_hint))
            time = current
        } else {
            super.onBackPressed()
        }
    }
}
