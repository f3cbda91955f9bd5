// Stand-in for Crashlytics (com.crashlytics.android), which the registry does not serve. A plain
// stand-in for a crash-reporting kit: it is handed to Fabric.with and reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
