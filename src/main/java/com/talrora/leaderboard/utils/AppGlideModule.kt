package com.talrora.leaderboard.utils

import com.bumptech.glide.annotation.GlideModule

/**
 * Glide Configuration
 */
@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
