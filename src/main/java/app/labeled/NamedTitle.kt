/*
 * Implements Requirement by holding a title and name as read-only properties.
 */
package app.labeled

import app.ad.config.Requirement

class NamedTitle(
    override val title: String,
    override val name: String
): Requirement
