package utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

private val s_gson = Gson()

/** The object the JSON text describes; null for null text or text that does not parse into it. */
fun <T> parseFromJson(json: String?, clazz: Class<T>): T? {
    if (json == null) {
        return null
    }
    return try {
        s_gson.fromJson(json, clazz)
    } catch (e: JsonParseException) {
        S.err("parseFromJson: can't read ${clazz.simpleName} from: $json", e)
        null
    }
}

/** The object this JSON text describes, or null when it does not parse into it. */
@JvmName("parseStringFromJson")
fun <T> String.parseFromJson(clazz: Class<T>): T? = parseFromJson(this, clazz)

/** The array's entries, cast to T. */
@Suppress("UNCHECKED_CAST")
fun <T> org.json.JSONArray.iterator(): Iterator<T> = (0 until length()).map { get(it) as T }.iterator()

/** "A", "A and B", "A, B and C". */
fun List<String>.joinWithCommasPlusAnd(): String =
    if (size < 2) joinToString("") else dropLast(1).joinToString(", ") + " " +
        cylerel.shared.i18n.L.getString(cylerel.shared.R.string.AND).lowercase() + " " + last()
