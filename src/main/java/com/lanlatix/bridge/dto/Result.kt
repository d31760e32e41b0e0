/*
 * Outcome is either success with data, an exception, or a code plus message.
 */
package com.lanlatix.bridge.dto

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    data class ErrorByCode(val code: Int, val errorMessage: String) : Result<Nothing>()
}
