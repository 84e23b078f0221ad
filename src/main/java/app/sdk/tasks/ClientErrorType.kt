package app.sdk.tasks

/** The kinds of client error. The server gets the ordinal, so the order is fixed. */
enum class ClientErrorType {
    HYPRErrorAdDisplay,
    HYPRErrorCollectionTypeJavaScriptEvaluation,
    HYPRErrorInvalidEndpoint,
    HYPRErrorTypeCacheJournal,
    HYPRErrorTypeFailureToLoad,
    HYPRErrorTypeJSONParsingFailure,
    HYPRErrorTypeJsonValidation,
    HYPRErrorTypeSDKInternalError,
    HYPRErrorTypeUnspecified,
    HYPRErrorTypeVastCachingAssetError,
}
