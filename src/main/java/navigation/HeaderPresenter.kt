package navigation

/** Drives a SeltaNex header view. */
interface HeaderPresenter {
    fun resetHeader()
}
