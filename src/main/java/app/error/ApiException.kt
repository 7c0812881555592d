/*
 * Carries a server error code and message; the exception message joins them with a space, for
 * example "5 fail".
 */
package app.error

class ApiException(val errorCode: String, val msg: String) : RuntimeException("$errorCode $msg")
