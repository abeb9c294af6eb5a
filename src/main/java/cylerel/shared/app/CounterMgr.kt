/*
 * Keeps per-user counters in one JSONObject that is loaded once from user storage, cached in
 * m_counterJson and written back as a string after each change. Each CounterType keeps its own
 * entry under its counterName, holding a count and a processed flag. The static wrappers get the
 * storage instance, take the cached JSON, let the enum constant change it in place, then save the
 * whole object. When storage is absent, reads return 0 or true and writes do nothing. Calling
 * reset() with no argument drops the cache, so the next access parses storage again.
 */
package cylerel.shared.app

import com.connection.util.BaseUtils

import control.Control

import cylerel.shared.persistent.IUserPersistentStorage
import cylerel.shared.persistent.UserPersistentStorage

import org.json.JSONException
import org.json.JSONObject

import utils.S

object CounterMgr {
    /**
     * Each constant names its key in the shared counter JSON and sets the highest count that
     * increase will store.
     */
    enum class CounterType(val counterName: String, val maximumValue: Int) {
        LOGIN("LOGIN_COUNTER", Int.MAX_VALUE) {
            // Besides removing the counter, a LOGIN reset also clears the stored feedback flag.
            public override fun reset(root: JSONObject, storage: IUserPersistentStorage) {
                super.reset(root, storage)
                storage.userGaveFeedback(false)
            }
        },
        ORDER_SUBMIT("ORDER_SUBMIT_COUNTER", 6) {
            // The processed flag is set from whether Control reports the complete-application
            // dialog as shown, instead of always false.
            override fun increase(root: JSONObject) {
                increase(root, Control.instance().isCompleteApplicationDialogShown)
            }
        };

        open fun increase(root: JSONObject) {
            increase(root, false)
        }

        @Throws(JSONException::class)
        fun registerNew(root: JSONObject, processed: Boolean): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put(PROCESSED, processed)
            jsonObject.put(VALUE, 1)
            root.put(counterName, jsonObject)
            return jsonObject
        }
        /**
         * A missing entry is created with count 1. An existing entry always gets its flag
         * overwritten, but its count only rises while it stays within maximumValue. For example,
         * an ORDER_SUBMIT count of 6 gives 7 > 6, so it stays 6 while the flag still changes.
         */
        fun increase(root: JSONObject, processed: Boolean) {
            val jsonObject = root.optJSONObject(counterName)
            if (null == jsonObject) {
                registerNew(root, processed)
                return
            }
            jsonObject.put(PROCESSED, processed)
            val count = jsonObject.getInt(VALUE) + 1
            if (maximumValue >= count) {
                jsonObject.put(VALUE, count)
            }
        }

        /**
         * A counter that was never registered is left absent, so setting its flag cannot create
         * it.
         */
        fun processed(root: JSONObject, processed: Boolean) {
            val jsonObject = root.optJSONObject(counterName)
            if (null == jsonObject) {
                return
            }
            jsonObject.put(PROCESSED, processed)
        }

        open fun reset(root: JSONObject, storage: IUserPersistentStorage) {
            root.remove(counterName)
        }

        /**
         * Returns 0 for an absent counter, and also for an entry with no numeric value.
         */
        fun count(root: JSONObject): Int {
            val jsonObject = root.optJSONObject(counterName)
            return jsonObject?.optInt(VALUE) ?: 0
        }

        /**
         * An absent counter counts as processed, so callers see true until the first increase
         * registers it.
         */
        fun processed(root: JSONObject): Boolean {
            val jsonObject = root.optJSONObject(counterName)
            return if (null == jsonObject) true else jsonObject.optBoolean(PROCESSED)
        }

        companion object {
            private const val PROCESSED = "p"
            private const val VALUE = "v"
        }
    }

    /**
     * This one object is shared by every counter type and changed in place, so each save writes
     * all counters together.
     */
    @JvmField
    var m_counterJson: JSONObject? = null

    @JvmStatic
    fun increase(counterType: CounterType) {
        val storage = UserPersistentStorage.instance()
        if (null != storage) {
            val jsonObject = getCounterJson(storage)
            counterType.increase(jsonObject)
            storage.counters(jsonObject.toString())
        }
    }

    @JvmStatic
    fun count(counterType: CounterType): Int {
        val storage = UserPersistentStorage.instance()
        return if (null != storage) counterType.count(getCounterJson(storage)) else 0
    }

    @JvmStatic
    fun processed(counterType: CounterType): Boolean {
        val storage = UserPersistentStorage.instance()
        return if (null != storage) counterType.processed(getCounterJson(storage)) else true
    }

    @JvmStatic
    fun processed(counterType: CounterType, processed: Boolean) {
        val storage = UserPersistentStorage.instance()
        if (null != storage) {
            val jsonObject = getCounterJson(storage)
            counterType.processed(jsonObject, processed)
            storage.counters(jsonObject.toString())
        }
    }

    @JvmStatic
    fun reset(counterType: CounterType) {
        val storage = UserPersistentStorage.instance()
        if (null != storage) {
            val jsonObject = getCounterJson(storage)
            counterType.reset(jsonObject, storage)
            storage.counters(jsonObject.toString())
        }
    }

    /**
     * The storage argument is read only when the cache is empty. Null content gives an empty
     * object, and malformed content is logged and also replaced by an empty object.
     */
    fun getCounterJson(storage: IUserPersistentStorage): JSONObject {
        if (m_counterJson != null) {
            return m_counterJson!!
        }
        val content = storage.counters()
        try {
            m_counterJson = if (BaseUtils.isNotNull(content)) JSONObject(content) else JSONObject()
        } catch (e: JSONException) {
            S.err(e)
            m_counterJson = JSONObject()
        }
        return m_counterJson!!
    }

    /**
     * Clears only the in-memory cache and leaves stored counters untouched.
     */
    @JvmStatic
    fun reset() {
        m_counterJson = null
    }
}
