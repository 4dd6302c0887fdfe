package com.talrora.leaderboard.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of the generated API ({@link GlideRequests} stores its options as these).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
