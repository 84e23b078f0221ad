package app.page

import events.EventController

/** Records how long an ad's page is shown. */
interface PageTimeRecorder

/** Records page time through the ad's event controller. */
class DefaultPageTimeRecorder(val eventController: EventController) : PageTimeRecorder
