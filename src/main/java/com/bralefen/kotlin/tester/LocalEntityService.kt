/*
 * Loads an entity from a JSON resource on the classpath instead of a remote source: it reads the
 * whole file at path, takes its "data" object, parses it into entityClass with JSONUtils, and
 * hands the transformed value to onResult as a Right. The params argument is not used.
 */
package com.bralefen.kotlin.tester

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

open class LocalEntityService<in P, out E>(private val path: String, private val entityClass: Class<E>) : GetService<P, E> {


    override fun <T> load(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (E) -> T) {
        // The stream comes from entityClass's class loader and is closed by use after the callback
        // returns.
        entityClass.classLoader!!.getResourceAsStream(path).use {
            val reader = BufferedReader(InputStreamReader(it))
            val content = reader.readText()
            val jsonObject = JSONObject(content)
            val json = jsonObject.optJSONObject("data").toString()
            val data = JSONUtils.fromJson(entityClass, json)
            onResult(Either.Right(transform(data)))
        }
    }


}
