/*
 * Shows a swipeable pager with two tip pages, fence first and cost second, plus a close button
 * that finishes the screen. Selecting the second page records an analytics event.
 */
package com.fentera.travelclient.home.ui

import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fentera.baselibrary.dpToPx
import com.fentera.travelclient.R
import com.fentera.travelclient.home.ui.tips.BikeCostFragment
import com.fentera.travelclient.home.ui.tips.BikeFenceFragment
import com.umeng.analytics.MobclickAgent

class UseBikeTipsActivity: AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_use_bike_tips)
    val viewPager = findViewById<ViewPager>(R.id.viewPager)
    val tipsFragments = listOf<Fragment>(
      BikeFenceFragment.newInstance(),
      BikeCostFragment.newInstance()
    )
    viewPager.adapter = TipsPagerAdapter(supportFragmentManager, tipsFragments)
    // The limit of 3 is above the page count of 2, so both fragments stay alive while the user
    // swipes between them.
    viewPager.setOffscreenPageLimit(3)
    // Converts a 19 dp gap between pages into pixels.
    viewPager.setPageMargin(dpToPx(19f).toInt())
    viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {}
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

      override fun onPageSelected(position: Int) {
        // Position 1 is the cost fragment, the second entry in the list. The event fires on every
        // selection of that page, but not for page 0 shown at launch.
        if (position == 1) {
          MobclickAgent.onEvent(this@UseBikeTipsActivity, "check_bike_perice")
        }
      }
    })

    findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
      finish()
    }
  }

  /**
   * The adapter indexes the given list directly, so page order matches list order. With
   * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible fragment reaches the resumed state.
   */
  private class TipsPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<Fragment>): FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
      return fragments[position]
    }
    override fun getCount(): Int {
      return fragments.size
    }
  }
}
