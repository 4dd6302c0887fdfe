package com.talrora.leaderboard.ui.base

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Simple event bus between screens
 */
object RxBus {

    /**
     * A PublishSubject, so events published before a listener subscribes are not replayed to it.
     */
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    /**
     * Listen to the events of the given type
     */
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
