/*
 * Typed access to the default MMKV store: reads give false or an empty string when the key is
 * missing or no store is returned, and writes are skipped then.
 */
package storage

import com.tencent.mmkv.MMKV

/** Key-value storage of the app, kept in MMKV. */
object LocalStorage {
    /**
     * In-memory last click, as view hash and time, that the click debounce compares against.
     */
    @JvmField
    var lastClickedViewHash = 0
    @JvmField
    var lastClickTime = 0L

    val mmkv: MMKV?
        get() = MMKV.defaultMMKV()

    fun put(key: String, value: Boolean) = mmkv?.encode(key, value)

    fun put(key: String, value: Int) = mmkv?.encode(key, value)

    fun put(key: String, value: String) = mmkv?.encode(key, value)

    fun getBoolean(key: String): Boolean = mmkv?.decodeBool(key) ?: false

    fun getString(key: String): String = mmkv?.decodeString(key) ?: ""

    fun getDeviceId() = getString("DEVICE_ID")

    fun getAndroidId() = getString("ANDROID_ID")

    fun getSmid() = getString("SM_ID")

    fun getRsmId() = getString("RSM_ID")
}
