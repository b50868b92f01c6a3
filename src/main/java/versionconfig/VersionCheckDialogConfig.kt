package versionconfig

/** Title, body text and button text of one version check dialog. */
data class VersionCheckDialogConfig(
    val title: String,
    val text: String,
    val buttonText: String,
)
