/*
 * Immutable description of one home-page position: images, titles, content, a jump URL, a version
 * and its HomeElementVO elements. elementNum is stored apart from homeElementVOS, so nothing here
 * keeps the count equal to the list size.
 */
package com.sylelio.zd.main.home.data

/**
 * Every field is nullable, so readers must handle an absent id, number or element list.
 */
data class PositionVO(
    val imgUrl: String?,

    val detailImgUrl: String?,

    val elementNum: Int?, //点位元素数量;

    val homeElementVOS: List<HomeElementVO>?,                      //元素vo;

    val mainTitle: String?,             //标题;
    val subtitle: String?,              //副标题;
    val content: String?,          //点位内容描述;


    val positionId: Long?,                      //点位id;
    val positionName: String?, //点位名称;
    val positionType: String?,

    val positionNo: String?,            //点位编号;
    val skipUrl: String?,              //跳转url;
    val version: Int?                            //当前版本号;


)
