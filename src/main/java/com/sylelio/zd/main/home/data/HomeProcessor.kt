/*
 * Builds the home screen request and turns its response into an ordered list of display rows.
 * getHomeRequest asks for nine fixed position numbers. getHomeResponse searches the returned
 * positions for those same numbers and emits rows in a fixed order, whatever order the server
 * sends them in. getIntervalBackground maps the price-interval numbers to a solid background. The
 * constants are the only link between request and response, so a position added to one side needs
 * a matching change on the other.
 */
package com.sylelio.zd.main.home.data

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.home.adapter.ActivityItem
import com.sylelio.zd.main.home.adapter.BannerItem
import com.sylelio.zd.main.home.adapter.DreamCarItem
import com.sylelio.zd.main.home.adapter.IntroduceItem
import com.sylelio.zd.main.home.adapter.PlansItem
import com.sylelio.zd.main.home.adapter.TagItem

object HomeProcessor {

    private const val POSITION_BANNER = "POSITION_BANNER"// banner位置编号
    private const val POSITION_MID = "POSITION_MID"// 中间方案
    /**
     * The three MUSKETS positions are used together to build one IntroduceItem.
     */
    private const val POSITION_MUSKETS_1 = "POSITION_MUSKETS_1"
    private const val POSITION_MUSKETS_2 = "POSITION_MUSKETS_2"
    private const val POSITION_MUSKETS_3 = "POSITION_MUSKETS_3"
    private const val POSITION_EXPLORE = "POSITION_EXPLORE"
    /**
     * Activity positions; ActivityItems are emitted in this same order.
     */
    private const val PRICE_INTERVAL_2000 = "PRICE_INTERVAL_2000"
    private const val PRICE_INTERVAL_3000 = "PRICE_INTERVAL_3000"
    private const val PRICE_INTERVAL_5000 = "PRICE_INTERVAL_5000"

    /**
     * The request lists every position number that getHomeResponse looks for.
     */
    fun getHomeRequest(): HomeRequest {
        return HomeRequest().apply {
            positionNos = listOf(POSITION_BANNER, POSITION_MID, POSITION_MUSKETS_1, POSITION_MUSKETS_2, POSITION_MUSKETS_3, POSITION_EXPLORE,
                    PRICE_INTERVAL_2000, PRICE_INTERVAL_3000, PRICE_INTERVAL_5000)
        }
    }

    /**
     * Rows come out in this order: banner, tag, plans, introduce, explore, activity title, then
     * activities. A null positionVOS returns an empty list, without even the TagItem. For example,
     * positions [PRICE_INTERVAL_5000, POSITION_MID] give [TagItem, PlansItem, activityTitleItem,
     * ActivityItem(5000)]. A lone POSITION_BANNER with elements gives [BannerItem, TagItem],
     * because the title is removed when no activity matched.
     */
    fun getHomeResponse(homeInfo: HomeInfo, activityTitleItem: DisplayItem): List<DisplayItem> {

        val dataList = mutableListOf<DisplayItem>()
        homeInfo.positionVOS?.let { positionList ->

            for (vo in positionList) {
                // A banner whose list is null is skipped and the search goes on, so the first
                // banner with a non-null list wins.
                if (vo.positionNo == POSITION_BANNER && vo.homeElementVOS != null) {
                    dataList.add(BannerItem(vo.homeElementVOS))
                    break
                }
            }

            // The tag row is added whenever a position list exists, even if nothing else matches.
            dataList.add(TagItem())

            for (vo in positionList) {
                // Only the first POSITION_MID is used, and later duplicates are ignored.
                if (vo.positionNo == POSITION_MID) {
                    dataList.add(PlansItem(vo))
                    break
                }
            }

            val introItem = IntroduceItem()
            // Unlike the loops around it, forEach does not stop early, so when a MUSKETS number is
            // duplicated the last position with that number wins.
            positionList.forEach {
                when (it.positionNo) {
                    POSITION_MUSKETS_1 -> {
                        introItem.banner1 = it
                    }
                    POSITION_MUSKETS_2 -> {
                        introItem.banner2 = it
                    }
                    POSITION_MUSKETS_3 -> {
                        introItem.banner3 = it
                    }
                }
            }
            // The introduce row needs all three slots filled, and one missing slot drops the whole
            // row.
            if (introItem.banner1 != null && introItem.banner2 != null && introItem.banner3 != null) {
                dataList.add(introItem)
            }

            for (vo in positionList) {
                if (vo.positionNo == POSITION_EXPLORE) {
                    // Only the position's skipUrl is passed to the explore row.
                    dataList.add(DreamCarItem(vo.skipUrl))
                    break
                }
            }

            // The title is added before the code knows whether any activity exists, and it is
            // taken back at the end if none does.
            dataList.add(activityTitleItem)

            // 添加活动
            var isActivityExist = false
            // Each price interval adds at most one ActivityItem, the first matching position.
            for (vo in positionList) {
                if (vo.positionNo == PRICE_INTERVAL_2000) {
                    dataList.add(ActivityItem(vo))
                    isActivityExist = true
                    break
                }
            }
            for (vo in positionList) {
                if (vo.positionNo == PRICE_INTERVAL_3000) {
                    dataList.add(ActivityItem(vo))
                    isActivityExist = true
                    break
                }
            }
            for (vo in positionList) {
                if (vo.positionNo == PRICE_INTERVAL_5000) {
                    dataList.add(ActivityItem(vo))
                    isActivityExist = true
                    break
                }
            }
            if (!isActivityExist) {
                // Removing the title means an empty activity section shows no heading.
                dataList.remove(activityTitleItem)
            }
        }
        return dataList
    }

    /**
     * Each call returns a new drawable, and its two gradient stops share one color, so the fill is
     * solid. PRICE_INTERVAL_2000 and PRICE_INTERVAL_3000 each get their own color.
     * PRICE_INTERVAL_5000, null and any other value fall through to the last color.
     */
    fun getIntervalBackground(positionNo: String?): GradientDrawable {
        when (positionNo) {
            PRICE_INTERVAL_2000 -> {
                return GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                                Color.parseColor("#5CC3DD"), Color.parseColor("#5CC3DD")
                        )
                )
            }
            PRICE_INTERVAL_3000 -> {
                return GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                                Color.parseColor("#91A7C4"), Color.parseColor("#91A7C4")
                        )
                )
            }
        }
        // Default branch, reached by PRICE_INTERVAL_5000 and by every unmatched or null value.
        return GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                        Color.parseColor("#E4C2A2"), Color.parseColor("#E4C2A2")
                )
        )
    }

}
