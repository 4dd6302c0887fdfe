/*
 * Holds a weak reference to a context set by init() and hands out its application context;
 * getContext() throws until init() has been called.
 */
package com.talrora.leaderboard.utils

import android.content.Context

import java.lang.ref.WeakReference

object BaseUtils {

    private var mWeakReferenceContext: WeakReference<Context>? = null

    fun getContext(): Context {
        if (mWeakReferenceContext == null) {
            throw IllegalArgumentException(ERROR_INIT)
        }
        return mWeakReferenceContext!!.get()?.applicationContext!!
    }

    fun init(ctx: Context) {
        mWeakReferenceContext = WeakReference(ctx)
    }

    private val ERROR_INIT = "Initialize BaseUtils with invoke init()"
}
