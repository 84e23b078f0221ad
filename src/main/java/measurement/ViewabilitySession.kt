/*
 * Combines viewability events with a media-to-view mapping; openSession returns a handle that adds
 * session events and Handle.
 */
package measurement

import common.Handle
import functions.Mapping

internal interface ViewabilitySession<Media, View> :
    ViewabilityEvents<View>,
    Mapping<Media, View> {

    override fun openSession(): ViewabilitySession.SessionHandle<Media, View>

    interface SessionHandle<Media, View> :
        SessionEvents,
        Handle,
        Mapping<Media, View>
}
