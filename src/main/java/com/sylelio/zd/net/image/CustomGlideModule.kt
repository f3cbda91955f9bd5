package com.sylelio.zd.net.image

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * App-level Glide module with the default configuration.
 */
@GlideModule
class CustomGlideModule : AppGlideModule()
