package scope

import kotlinx.coroutines.CoroutineScope

/** The scope a part of the library runs its coroutines in. */
typealias ClientScope = CoroutineScope
