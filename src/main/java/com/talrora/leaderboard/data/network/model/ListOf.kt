/*
 * Describes ArrayList<T> as a ParameterizedType so Gson can read a JSON array into a list of the
 * wrapped class at runtime.
 */
package com.talrora.leaderboard.data.network.model

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Gson type of an ArrayList of [wrapped]
 */
class ListOf<T>(private val wrapped: Class<T>) : ParameterizedType {

    override fun getRawType(): Type = ArrayList::class.java

    override fun getActualTypeArguments(): Array<Type> = arrayOf(wrapped)

    override fun getOwnerType(): Type? = null
}
