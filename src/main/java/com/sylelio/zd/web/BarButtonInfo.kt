/*
 * Holds the right-bar button settings that WebActivity reads from a page's setRightMenu JSON; each
 * field stays null when its key is absent.
 */
package com.sylelio.zd.web

class BarButtonInfo {
    //是否显示
    var show: Boolean? = null

    //按钮事件
    var functionName: String? = null

    //按钮文案
    var btnName: String? = null

    //按钮颜色
    var btnColor: String? = null

    //按钮图片连接
    var btnImgUrl: String? = null

    //功能相关数据
    var functionData: String? = null

    /**
     * 是否可以改变状态（隐藏或者显示）在H5端。
     */
    var control: Boolean? = null


}
