// Stand-in for Fabric (io.fabric.sdk.android), which the registry does not serve. A plain
// stand-in for a crash-reporting service: with() records the kits it is given and starts nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /** The kits given to the last with() call. */
    @Volatile
    var kits: List<Kit> = emptyList()
        private set

    @JvmStatic
    fun with(context: Context, vararg kits: Kit): Fabric {
        this.kits = kits.toList()
        return this
    }
}
