package h1

import android.content.res.Resources
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.profile.DeviceProfile
import org.mozilla.javascript.Context
import org.mozilla.javascript.EvaluatorException

/**
 * What validating the scripts of a profile needs: a JavaScript compiler and the names a script
 * may read (the profile's properties, the globals of the metadata, and "value", the parameter's
 * own value).
 */
class JavascriptResources(
    val resources: Resources,
    private val metadata: JavascriptMetadata,
    private val deviceProfile: DeviceProfile
) {
    private val knownNames: Set<String> =
        deviceProfile.properties.map { it.name }.toSet() + metadata.globalNames + VALUE_VARIABLE

    /** The compiler's message if the script does not compile, else null. */
    fun compileError(function: JavaScriptFunction): String? {
        val context = Context.enter()
        return try {
            context.optimizationLevel = -1
            context.compileString(wrap(function), "profile script", 1, null)
            null
        } catch (e: EvaluatorException) {
            e.details()
        } finally {
            Context.exit()
        }
    }

    /** The variables the script reads that are neither properties nor known globals. */
    fun unknownVariables(function: JavaScriptFunction): Set<String> =
        function.determineUsedVariables().filterTo(LinkedHashSet()) { it !in knownNames }

    companion object {
        /** The variable that holds the value being shown or entered. */
        const val VALUE_VARIABLE = "value"

        /** Scripts are function bodies; they run wrapped in a function. */
        @JvmStatic
        fun wrap(function: JavaScriptFunction): String = "(function() {\n${function.script}\n})()"
    }
}
