/*
 * Provides a static composition local carrying a nullable set, whose default factory returns null
 * when no value is provided above the reader.
 */
package app.state

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

object SetStateHolder {

    private object NullSetProvider : () -> Set<*>? {
        override fun invoke(): Set<*>? = null
    }

    /**
     * 状态持有者；默认返回 null。
     */
    val stateHolder: ProvidableCompositionLocal<Set<*>?> =
        staticCompositionLocalOf(NullSetProvider)
}
