package app.state

import androidx.compose.runtime.D0_2
import androidx.compose.runtime.x_2

object SetStateHolder {

    private object NullSetProvider : () -> Set<*>? {
        override fun invoke(): Set<*>? = null
    }

    /**
     * 状态持有者；默认返回 null。
     */
    val stateHolder: D0_2 =
        x_2.e(NullSetProvider)
}
