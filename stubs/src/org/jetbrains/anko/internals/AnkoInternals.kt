// Stand-in for Anko (org.jetbrains.anko.internals), not served for AndroidX: only the members this app calls.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    /** An explicit intent for [activity] with [params] as extras (strings and numbers go in as Serializable values). */
    @JvmStatic
    fun createIntent(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, activity)
        // Unsupported types throw IllegalArgumentException here, where Anko throws its
        // AnkoException.
        for ((key, value) in params) when (value) {
            is Parcelable -> intent.putExtra(key, value)
            is Serializable? -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value!!.javaClass.name}")
        }
        return intent
    }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        ctx.startActivity(createIntent(ctx, activity, params))
}
