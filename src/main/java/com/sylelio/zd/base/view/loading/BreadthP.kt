package com.sylelio.zd.base.view.loading

import android.graphics.PointF

/**
 * 基线宽度
 * f：坐标
 * angular：角度
 */
data class BreadthP(
        val f: PointF,
        val angular: Float)
