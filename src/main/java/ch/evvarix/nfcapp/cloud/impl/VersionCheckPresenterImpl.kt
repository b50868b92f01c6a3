/*
 * Passes both presenter calls unchanged to the AppVersionChecker it wraps, and that checker does
 * all the checking and showing.
 */
package ch.evvarix.nfcapp.cloud.impl

import android.app.Activity
import presenter.VersionCheckPresenter
import versioncheck.AppVersionChecker

/**
 * Presents the version check of [AppVersionChecker].
 */
class VersionCheckPresenterImpl(private val checker: AppVersionChecker) : VersionCheckPresenter {
    override fun showIfNeeded(activity: Activity) = checker.showIfNeeded(activity)

    override fun showResult(activity: Activity) = checker.showResult(activity)
}
