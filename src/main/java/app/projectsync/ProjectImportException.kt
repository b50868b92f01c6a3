package app.projectsync

import ch.evvarix.cloud.sitemodel.SiteException
import ch.evvarix.nfcapp.cloud.CloudAccessException

/**
 * A project was downloaded but its site could not be taken over.
 */
class ProjectImportException(cause: SiteException) : CloudAccessException(cause)
