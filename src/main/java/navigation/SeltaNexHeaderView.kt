package navigation

/** The header shown above a web traffic (SeltaNex) offer. */
interface SeltaNexHeaderView {
    fun setPresenter(presenter: HeaderPresenter)
    fun showCloseButton(color: Int)
    fun setBackgroundColor(color: Int)
    fun setMinHeight(minHeight: Int)
    fun hideCountDown()
    fun hideFinishButton()
    fun hideNextButton()
    fun setTitleText(text: String)
    fun hidePageCount()
    fun hideProgressSpinner()
}
