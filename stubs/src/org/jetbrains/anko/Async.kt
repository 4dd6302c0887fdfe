// Stand-in for Anko (org.jetbrains.anko), not served for AndroidX: only the members this app calls (doAsync/uiThread).
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool { Thread(it, "anko-async").apply { isDaemon = true } }

/** Runs [task] on a background thread; a throw is logged, as nobody waits for the result. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try { context.task() } catch (t: Throwable) { Log.e("Anko", "doAsync task failed", t) }
    }
}

/** Runs [f] on the main thread with the receiver, unless it is gone (or is an Activity that is finishing). */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    val run = { if (!(ref is Activity && ref.isFinishing)) f(ref) }
    if (Looper.myLooper() == Looper.getMainLooper()) run() else Handler(Looper.getMainLooper()).post(run)
    return true
}
