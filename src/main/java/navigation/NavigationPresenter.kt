package navigation

/** The screen that handles the header's navigation (next, finish, close). */
interface NavigationPresenter
