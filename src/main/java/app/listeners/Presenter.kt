package app.listeners

/** What a no-offers screen is built from (createPresenter). */
interface Presenter

/** What a required-information screen is built from (createAdPresenter). */
interface AdPresenter

/** What an offer screen is built from (createAd). */
interface AdViewContext
