package com.bralefen.core.network

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

// Marks a service method whose requests skip the common query parameters.
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WithoutCommonQuery
