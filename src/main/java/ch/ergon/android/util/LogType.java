package ch.ergon.android.util;

/**
 * The log files ShowLogActivity shows. A file belongs to a type when its name contains the type's
 * discriminator; the error log is the one {@link Logger2} writes.
 */
public enum LogType {
    ERROR("error"),
    PROFILE_ERROR("profile");

    private final String fileDiscriminator;

    LogType(String fileDiscriminator) {
        this.fileDiscriminator = fileDiscriminator;
    }

    public String getFileDiscriminator() {
        return fileDiscriminator;
    }
}
