package app.download

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    private val errorLiveData = MutableLiveData<Throwable?>()

    fun errorData() = errorLiveData

    /** Runs block off the main thread in viewModelScope; a failure goes to onError, and onComplete runs last. */
    fun launchRequest(block: suspend CoroutineScope.() -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                onError(e)
            } finally {
                onComplete()
            }
        }
    }
}
