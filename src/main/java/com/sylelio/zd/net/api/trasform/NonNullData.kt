package com.sylelio.zd.net.api.trasform

/**
 * 包装可能为null的data，使其能在Rx流中传递
 */
data class NonNullData<T>(val data: T)
