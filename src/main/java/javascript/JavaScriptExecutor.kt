package javascript

import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import h1.JavascriptResources
import org.mozilla.javascript.Context
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import java.math.BigDecimal

/**
 * Runs the scripts of profiles (function bodies) with Rhino, interpreted: each input becomes a
 * variable of the script; the result is converted to the requested type.
 */
class JavaScriptExecutor {

    /**
     * @return the script's result as the type (String, Boolean, a Number type, BigDecimal or
     * Object), or null if the script returned null or undefined
     * @throws JavaScriptException if the script does not compile or fails
     */
    @Throws(JavaScriptException::class)
    fun <T> execute(inputs: Map<String, Any?>, function: JavaScriptFunction, resultType: Class<T>): T? {
        val context = Context.enter()
        try {
            context.optimizationLevel = -1
            val scope = context.initSafeStandardObjects()
            for ((name, value) in inputs) {
                ScriptableObject.putProperty(scope, name, toJavaScript(value))
            }
            val result = context.evaluateString(scope, JavascriptResources.wrap(function), "profile script", 1, null)
            return convert(result, resultType)
        } catch (e: RhinoException) {
            throw JavaScriptException("JavaScript error: ${e.details()} in: ${function.script}", e)
        } finally {
            Context.exit()
        }
    }

    private fun toJavaScript(value: Any?): Any? = when (value) {
        null -> null
        is BigDecimal -> value.toDouble()
        is Number, is Boolean, is String -> value
        else -> value.toString()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> convert(result: Any?, type: Class<T>): T? {
        if (result == null || result is Undefined) return null
        val value: Any? = when (type) {
            String::class.java -> Context.toString(result)
            java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> Context.toBoolean(result)
            BigDecimal::class.java -> toBigDecimal(Context.toNumber(result))
            java.lang.Integer::class.java, java.lang.Integer.TYPE -> Context.toNumber(result).toInt()
            java.lang.Long::class.java, java.lang.Long.TYPE -> Context.toNumber(result).toLong()
            java.lang.Double::class.java, java.lang.Double.TYPE, Number::class.java -> Context.toNumber(result)
            else -> Context.jsToJava(result, type)
        }
        return value as T?
    }

    private fun toBigDecimal(number: Double): BigDecimal? =
        if (number.isNaN() || number.isInfinite()) null else BigDecimal.valueOf(number).stripTrailingZeros()
}
