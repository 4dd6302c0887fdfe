package com.talrora.leaderboard.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The generated-API entry point (what Glide's annotation processor would write for {@link AppGlideModule}),
 * reduced to the calls the app makes. {@link Glide#with} returns {@link GlideRequests} because
 * com.bumptech.glide.GeneratedAppGlideModuleImpl registers a RequestManagerFactory building them.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    // The cast holds only while the generated module's RequestManagerFactory builds GlideRequests;
    // otherwise it throws ClassCastException.
    return (GlideRequests) Glide.with(activity);
  }
}
