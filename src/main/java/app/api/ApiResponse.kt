/*
 * Wraps a server reply and turns its raw JSON payload into a typed object with Gson.
 */
package app.api

import com.google.gson.Gson
import com.google.gson.JsonElement

/** The server's answer: code "0" is success, any other code an error with its message. */
class ApiResponse(val code: String = "", val msg: String = "", val data: JsonElement? = null) {
    val isSuccess get() = code == "0"

    fun <T> dataAs(type: Class<T>): T = Gson().fromJson(data, type)
}
