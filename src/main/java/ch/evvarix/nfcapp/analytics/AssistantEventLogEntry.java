package ch.evvarix.nfcapp.analytics;

import nfc.NfcChipType;
import nfc.TunnelState;

import ch.evvarix.nfcapp.profile.DeviceProfile;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import androidx.annotation.Keep;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

/**
 * Event tracking information. Use {@link Builder} to create it.
 */
@Keep
public class AssistantEventLogEntry {
    /**
     * Kinds of tracked events. With Jackson's default enum handling the constant name is what gets
     * written, so renaming a constant changes the value recorded for that event.
     */
    public enum EventId {
        /**
         * NFC successful read event.
         */
        NFC_READ,

        /**
         * NFC successful write event.
         */
        NFC_WRITE,

        /**
         * Occurs when the app has crashed since last start.
         */
        APP_CRASHED,

        /**
         * Occurs when giving a runtime error.
         */
        RUNTIME_ERROR,

        /**
         * Occurs when data is uploaded to the cloud.
         */
        CLOUD_UPLOAD,
        /**
         * Occurs when a cloud request is deleted.
         */
        CLOUD_REQUEST_DELETED,

        /**
         * Occurs when a user has executed the CHECK_CONFIGURATION workflow in project mode.
         */
        CHECK_CONFIGURATION_IN_PROJECT,

        /**
         * Occurs when a user has executed the CHECK_CONFIGURATION workflow in no project mode.
         */
        CHECK_CONFIGURATION_NO_PROJECT,

		/**
		 * Trending started successfully
		 */
		TRENDING_STARTED,

        /**
         * User has completed calibration
         */
        CALIBRATION_COMPLETED,

        /** sync error when sending data to cloud */
        ZONEEASE_SYNC_ERROR,

        /** claim device into ZoneEase */
        ZONEEASE_DEVICE_CLAIM,

        /** Reassigning a device */
        ZONEEASE_DEVICE_REASSIGNMENT,

        /** reconfiguring a device */
        ZONEEASE_DEVICE_RECONFIGURATION,

        /** BOX commissioning */
        ZONEEASE_COMMISSIONING_OF_BOX,

        /** BOX recommissioning */
        ZONEEASE_RECOMMISSIONING_OF_BOX,

        /** executing of a workflow has ended successfully */
        WORKFLOW_COMPLETED,

        /** executing of a workflow has been cancelled by user */
        WORKFLOW_CANCELLED,

        /** starting of a certain workflow */
        WORKFLOW_STARTED,

        /** generating a report */
        GENERATE_REPORT,

        /** loading a report */
        LOAD_REPORT,

        /** occurs if the auth0 authentication process fails */
        AUTH0_ERROR,

        /** a simple commissioning */
        SIMPLE_COMMISSIONING,

        /** occurs if the login fails */
        LOGIN_ERROR,

        /** a high score in the easter egg game */
        EASTER_EGG_HIGH_SCORE;
    }

    /**
     * Error codes attached to an entry via withErrorId. As with EventId, the constant name is the
     * written value.
     */
    public enum ErrorId {
        /**
         * An error occurred, where the device is unsupported by this app.
         */
        UNSUPPORTED_DEVICE,

        /**
         * When physically detaching a device during read or write access, this error happens.
         */
        TAG_LOST,

        /**
         * It is used if any Bluetooth communication error occurs.
         */
        BLE_ERROR,

        /**
         * When there is a CRC failure, this error happens.
         */
        CRC_FAILURE,

        /**
         * The touched device has a different serial number from the previously connected device.
         */
        WRONG_DEVICE,

        /**
         * The device is of the wrong type.
         */
        WRONG_DEVICE_TYPE,

        /**
         * The power state of the device differs from the expected power state.
         */
        WRONG_POWER_STATE,

        /**
         * If not all selected values were read or written, this error happens.
         */
        VALUES_NOT_READ_OR_WRITTEN,

        /**
         * Just an error occurred which is unexpected.
         */
        UNKNOWN
    }

    public static class Builder {
        private String appVersion;          // app version
        private String bluetoothConverterAddress; // ble converter address
        private String brand;               // mobile device's brand
        private String context;             // context of the exception
        private String correlationId;       // correlation id
        private String device;              // mobile device's name
        private String deviceDataVersion;   // device data version as hex string
        private String deviceFirmware;      // device firmware
        private String deviceHeaderVersion; // device header version as hex string
        private DeviceProfile.ProfileOrigin deviceProfileSource; // Determines the source of the used device profile
        private String deviceType;          // device type
        private ErrorId errorId;            // error code
        /**
         * Boxed so "not set" stays distinguishable here; build() turns null into 0.
         */
        private Long eventDuration;         // duration of current event
        private EventId eventId;            // event code
        private Date eventTimestamp;        // date of the event
        private Float freeExternStorageMB;  // available external storage (SD card) in MB
        private Float freeInternStorageMB;  // available internal storage (ROM) in MB
        /**
         * Primitive, so an unset value reaches the entry as 0 rather than null, unlike the two
         * storage fields above.
         */
        private float freeNativeHeapMB;     // free native heap in MB
        private Integer httpStatus;         // status values of a http request
        private String installationSource;  // where the app was installed from
        private String manufacturer;        // mobile manufacturer
        private String model;               // mobile device's model
        private TunnelState mpTunnelState;  // mp tunnel state
        /**
         * Primitive, so it is false when withDebugMode is never called.
         */
        private boolean debugMode;          // convenience field for development/production tag
        private Boolean userLoggedIn;       // 'true' if the user is logged on
        /**
         * Boxed here, but build() replaces null with 0, so a built entry never holds null.
         */
        private Byte nfcProtocolVersion;    // used protocol version of nfc export file/header
        private NfcChipType nfcType;        // the NFC chip type
        private String osVersion;           // android os version
        private String scoreNickName;       // the nickname of the player who stored a value in the easteregg
        private Integer scoreValue;         // the score value of the easteregg
        private String sdkVersion;          // android sw version
        private String serialNumber;        // device serial number
        private Boolean success;            // successful or not?
        /**
         * Kept unprocessed until build(), which derives all exception fields from it.
         */
        private Throwable throwable;        // the original exception

        /**
         * Formats the count value to a hex string
         * @param value an integer count value or {@code null}
         * @return a string representing the hex value or an empty string if {@code null}
         */
        private String formatHex(Integer value) {
            // 255 becomes "0xFF" and 16 becomes "0x10". Locale.US keeps the upper-casing
            // independent of the phone's locale. Negative input shows its two's-complement form,
            // e.g. -1 gives "0xFFFFFFFF". Null yields "", never null.
            return (value != null) ? "0x" + Integer.toHexString(value).toUpperCase(Locale.US) : "";
        }

        /**
         * Extracts the stacktrace from a {@link Throwable}.
         * @param throwable the throwable or {@code null}
         * @return string describing/containing the stacktrace
         */
        private String stackTraceToString(Throwable throwable) {
            // A null throwable, or one without stack frames, yields "". Otherwise the result is
            // the full printStackTrace text of the given throwable, cause chain included, unlike
            // the root-only trace built in build().
            StackTraceElement[] stackTraceElements = null;
            if (throwable != null) {
                stackTraceElements = throwable.getStackTrace();
            }
            // Checked before printing, so a throwable created without a stack trace produces
            // nothing instead of a bare header line.
            if (stackTraceElements == null || stackTraceElements.length == 0) {
                return "";
            }
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            return writer.toString();
        }

        /**
         * Fill the userLoggedIn field.
         * @param userLoggedIn true: if the user is logged on, false if not
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withUserLoggedIn(Boolean userLoggedIn) {
            this.userLoggedIn = userLoggedIn;
            return this;
        }

        /**
         * Fill the manufacturer field.
         * @param manufacturer the mobile device manufacturer
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        /**
         * Fill the model field.
         * @param model as the device model.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withModel(String model) {
            this.model = model;
            return this;
        }

        /**
         * Adds the tunnel state of a Bluetooth device.
         * @param tunnelState the {@link TunnelState} or {@code null} if not present.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withTunnelState(TunnelState tunnelState) {
            this.mpTunnelState = tunnelState;
            return this;
        }

        /**
         * Adds the nfc protocol version to the existing builder.
         * @param nfcProtocolVersion the version {@link Byte} or {@code null} if not present.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withNfcProtocolVersion(Byte nfcProtocolVersion) {
            this.nfcProtocolVersion = nfcProtocolVersion;
            return this;
        }

        /**
         * Adds the nfc chip type to the existing builder.
         * @param nfcType the nfc chip type {@link NfcChipType} or {@code null} if not present.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withNfcType(NfcChipType nfcType) {
            this.nfcType = nfcType;
            return this;
        }

        /**
         * Fill the osVersion field.
         * @param osVersion the android os version.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        /**
         * Fill the scoreNickName field.
         * @param scoreNickName the nickname of the player who stored a value in the easteregg.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withScoreNickName(String scoreNickName) {
            this.scoreNickName = scoreNickName;
            return this;
        }

        /**
         * Fill the scoreValue field.
         * @param scoreValue the score value of the easteregg
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withScoreValue(Integer scoreValue) {
            this.scoreValue = scoreValue;
            return this;
        }

        /**
         * Fill the sdkVersion field.
         * @param sdkVersion the android sw version.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * Creates a new {@link AssistantEventLogEntry} with the given parameter.
         * @return {@link AssistantEventLogEntry} the new created object
         */
        public AssistantEventLogEntry build() {
            // Copies every builder field into a fresh entry, so later with-calls do not change
            // entries already built. Among boxed fields only nfcProtocolVersion and eventDuration
            // get defaults; all others stay null when unset.
            final AssistantEventLogEntry entry = new AssistantEventLogEntry();

            entry.appVersion = this.appVersion;
            entry.deviceProfileSource = this.deviceProfileSource;
            entry.debugMode = this.debugMode;
            entry.manufacturer = this.manufacturer;
            entry.model = this.model;
            entry.brand = this.brand;
            entry.device = this.device;
            entry.osVersion = this.osVersion;
            entry.sdkVersion = this.sdkVersion;
            entry.installationSource = this.installationSource;
            entry.freeNativeHeapMB = this.freeNativeHeapMB;
            entry.freeInternStorageMB = this.freeInternStorageMB;
            entry.freeExternStorageMB = this.freeExternStorageMB;
            entry.serialNumber = this.serialNumber;
            entry.deviceHeaderVersion = this.deviceHeaderVersion;
            entry.deviceDataVersion = this.deviceDataVersion;
            entry.deviceFirmware = this.deviceFirmware;
            entry.deviceType = this.deviceType;
            entry.mpTunnelState = this.mpTunnelState;
            // An unset protocol version becomes 0, so getNfcProtocolVersion never returns null for
            // built entries.
            entry.nfcProtocolVersion = (this.nfcProtocolVersion != null) ? this.nfcProtocolVersion : (byte) 0;
            entry.nfcType = this.nfcType;
            entry.bluetoothConverterAddress = this.bluetoothConverterAddress;
            entry.eventId = this.eventId;
            // The entry shares the builder's own copy of the date. Neither side mutates it, and
            // getEventTimestamp hands out copies.
            entry.eventTimestamp = this.eventTimestamp;
            entry.success = this.success;
            entry.errorId = this.errorId;
            // An unset duration becomes 0, so getEventDuration never returns null for built
            // entries.
            entry.eventDuration = (this.eventDuration != null) ? this.eventDuration : 0L;
            entry.correlationId = this.correlationId;
            entry.context = this.context;
            entry.scoreNickName = this.scoreNickName;
            entry.scoreValue = this.scoreValue;
            // The builder's userLoggedIn becomes isUserLoggedIn. Null is kept as the third state.
            entry.isUserLoggedIn = this.userLoggedIn;
            entry.httpStatus = this.httpStatus;

            // The exception fields describe the innermost cause, e.g. an IllegalStateException
            // wrapping an IOException is reported as IOException. Without a throwable all four
            // fields stay null; with one, each is a string, empty when its source value is null.
            final Throwable rootCause = this.throwable != null ? Throwables.getRootCause(this.throwable) : null;
            // getCanonicalName is null for anonymous and local classes, so such roots give an
            // empty class name.
            entry.rootExceptionClassName = rootCause != null ? Strings.nullToEmpty(rootCause.getClass().getCanonicalName()) : null;
            // A root exception without a message gives "", not null.
            entry.rootExceptionMessage = rootCause != null ? Strings.nullToEmpty(rootCause.getMessage()) : null;
            entry.rootExceptionStackTrace = rootCause != null ? Strings.nullToEmpty(Throwables.getStackTraceAsString(rootCause)) : null;
            // Built from the outer throwable, not the root, so it keeps the whole chain including
            // wrappers. It is "" when the outer throwable has no stack frames, even if the root
            // has some.
            entry.exceptionRawOutput = rootCause != null ? Strings.nullToEmpty(stackTraceToString(this.throwable)) : null;

            return entry;
        }

        /**
         * Fill the appVersion field.
         * @param appVersion the app version.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Fill the bluetoothConverterAddress field.
         * @param bluetoothConverterAddress the ble converter address
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withBluetoothConverterAddress(String bluetoothConverterAddress) {
            this.bluetoothConverterAddress = bluetoothConverterAddress;
            return this;
        }

        /**
         * Fill the brand field.
         * @param brand is equivalent to the brand of the mobile device.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withBrand(String brand) {
            this.brand = brand;
            return this;
        }

        /**
         * Fill the context of the exception.
         * @param context context of the exception
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withContext(String context) {
            this.context = context;
            return this;
        }

        /**
         * Fill the correlationId field.
         * @param correlationId the correlation id.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withCorrelationId(String correlationId) {
            this.correlationId = correlationId;
            return this;
        }

        /**
         * Fill the device field.
         * @param device the mobile device name.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withDevice(String device) {
            this.device = device;
            return this;
        }

        /**
         * Fill the deviceDataVersion field. The delivered {@link Integer} value is transformed into a {@code String} value in
         * hexadecimal representation.
         * @param deviceDataVersion the device data version
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withDeviceDataVersion(Integer deviceDataVersion) {
            // Stored already formatted, e.g. 3 becomes "0x3". Passing null stores "", so it
            // differs from never calling this method, which leaves null.
            this.deviceDataVersion = formatHex(deviceDataVersion);
            return this;
        }

        /**
         * Fill the deviceFirmware field.
         * @param deviceFirmware a technical string with firmware version.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withDeviceFirmware(String deviceFirmware) {
            this.deviceFirmware = deviceFirmware;
            return this;
        }

        /**
         * Fill the deviceHeaderVersion field. The value is stored as a {@code String} in hexadecimal representation.
         * @param deviceHeaderVersion the device header version
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withDeviceHeaderVersion(Integer deviceHeaderVersion) {
            // Same formatting and null handling as withDeviceDataVersion, e.g. 10 becomes "0xA".
            this.deviceHeaderVersion = formatHex(deviceHeaderVersion);
            return this;
        }

        /**
         * Fill the deviceProfileSource field.
         * @param deviceProfileSource the source of the used device profile
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withDeviceProfileSource(DeviceProfile.ProfileOrigin deviceProfileSource) {
            this.deviceProfileSource = deviceProfileSource;
            return this;
        }

        /**
         * Fill the serialNumber field.
         * @param serialNumber the device serial number, may be null.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        /**
         * Fill the deviceType field.
         * @param deviceType the device type
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        /**
         * Fill the eventDuration field.
         * @param eventDuration the duration of the event.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withEventDuration(Long eventDuration) {
            this.eventDuration = eventDuration;
            return this;
        }

        /**
         * Fill the errorId field.
         * @param errorId the error code
         * @return Builder class itself to provide 'fluent' style builders.
         */
        public Builder withErrorId(ErrorId errorId) {
            this.errorId = errorId;
            return this;
        }

        /**
         * Fill the eventId field.
         * @param eventId the event code.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withEventId(EventId eventId) {
            this.eventId = eventId;
            return this;
        }

        /**
         * Fill the success field.
         * @param success either the event was successful or not.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withSuccess(Boolean success) {
            this.success = success;
            return this;
        }

        /**
         * Fill the eventTimestamp field.
         * @param eventTimestamp the {@code Date} of the event.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withEventTimestamp(Date eventTimestamp) {
            // Copies the Date so later changes to the caller's object do not alter the recorded
            // time.
            this.eventTimestamp = eventTimestamp != null ? new Date(eventTimestamp.getTime()) : null;
            return this;
        }

        /**
         * Fill the throwable field.
         * @param throwable the original thrown throwable, or {@code null}.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withThrowable(Throwable throwable) {
            // Only stored here. The root cause and trace strings are computed in build(), so the
            // last throwable set before build() wins.
            this.throwable = throwable;
            return this;
        }

        /**
         * Fill the freeExternStorageMB field.
         * @param freeExternStorageMB available external storage (SD card) in MB
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withFreeExternStorageMB(Float freeExternStorageMB) {
            this.freeExternStorageMB = freeExternStorageMB;
            return this;
        }

        /**
         * Fill the freeInternStorageMB field.
         * @param freeInternStorageMB available internal storage (ROM) in MB
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withFreeInternStorageMB(Float freeInternStorageMB) {
            this.freeInternStorageMB = freeInternStorageMB;
            return this;
        }

        /**
         * Fill the freeNativeHeapMB field.
         * @param freeNativeHeapMB the free native heap in MB
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withFreeNativeHeapMB(float freeNativeHeapMB) {
            // Primitive parameter, so a caller passing a null Float fails on unboxing before this
            // method runs.
            this.freeNativeHeapMB = freeNativeHeapMB;
            return this;
        }

        /**
         * Fill the httpStatus field.
         * @param httpStatus http status code of a request
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withHttpStatus(Integer httpStatus) {
            this.httpStatus = httpStatus;
            return this;
        }

        /**
         * Fill the installationSource field.
         * @param installationSource the installation source
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withInstallationSource(String installationSource) {
            this.installationSource = installationSource;
            return this;
        }

        /**
         * Fill the debug field. Set if the application is compiled in production or debug mode.
         * @param debug either true or false depending to which build type it should be assigned.
         * @return Builder class itself to provide 'fluent' style builders
         */
        public Builder withDebugMode(Boolean debug) {
            // Must not be null. The Boolean is unboxed into a primitive field, and null throws
            // NullPointerException here.
            this.debugMode = debug;
            return this;
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBluetoothConverterAddress() {
        return bluetoothConverterAddress;
    }

    public String getBrand() {
        return brand;
    }

    public String getContext() {
        return context;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceDataVersion() {
        return deviceDataVersion;
    }

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    public String getDeviceHeaderVersion() {
        return deviceHeaderVersion;
    }

    public DeviceProfile.ProfileOrigin getDeviceProfileSource() {
        return deviceProfileSource;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ErrorId getErrorId() {
        return errorId;
    }

    /**
     * Never null for entries from build(), which defaults it to 0.
     */
    public Long getEventDuration() {
        return eventDuration;
    }

    public EventId getEventId() {
        return eventId;
    }

    public Date getEventTimestamp() {
        // Returns a copy so callers cannot change the stored timestamp.
        return eventTimestamp != null ? new Date(eventTimestamp.getTime()) : null;
    }

    public String getExceptionRawOutput() {
        return exceptionRawOutput;
    }

    public Float getFreeExternStorageMB() {
        return freeExternStorageMB;
    }

    public Float getFreeInternStorageMB() {
        return freeInternStorageMB;
    }

    public float getFreeNativeHeapMB() {
        return freeNativeHeapMB;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public String getInstallationSource() {
        return installationSource;
    }

    /**
     * Three states: true, false, or null when never set. Jackson derives the property name
     * "isUserLoggedIn" from this getter.
     */
    public Boolean getIsUserLoggedIn() {
        return isUserLoggedIn;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public TunnelState getMpTunnelState() {
        return mpTunnelState;
    }

    /**
     * Never null for built entries; an unset version reads as 0.
     */
    public Byte getNfcProtocolVersion() {
        return nfcProtocolVersion;
    }

    public NfcChipType getNfcType() {
        return nfcType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRootExceptionClassName() {
        return rootExceptionClassName;
    }

    public String getRootExceptionMessage() {
        return rootExceptionMessage;
    }

    public String getRootExceptionStackTrace() {
        return rootExceptionStackTrace;
    }

    public String getScoreNickName() {
        return scoreNickName;
    }

    public Integer getScoreValue() {
        return scoreValue;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Boolean getSuccess() {
        return success;
    }

    /**
     * Jackson exposes this getter as the property "debugMode".
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public String toString() {
        // Lists every field. The raw trace appears under the key "rootExceptionRawOutput", even
        // though it is taken from the outer throwable.
        return MoreObjects.toStringHelper(this).add("eventId", eventId).add("eventTimestamp", eventTimestamp)
                .add("success", success).add("errorId", errorId).add("eventDuration", eventDuration)
                .add("serialNumber", serialNumber).add("deviceHeaderVersion", deviceHeaderVersion)
                .add("deviceDataVersion", deviceDataVersion).add("deviceFirmware", deviceFirmware)
                .add("deviceType", deviceType).add("mpTunnelState", mpTunnelState)
                .add("nfcProtocolVersion", nfcProtocolVersion).add("nfcType", nfcType)
                .add("deviceProfileSource", deviceProfileSource).add("rootExceptionClassName", rootExceptionClassName)
                .add("rootExceptionMessage", rootExceptionMessage)
                .add("rootExceptionStackTrace", rootExceptionStackTrace)
                .add("rootExceptionRawOutput", exceptionRawOutput)
                .add("bluetoothConverterAddress", bluetoothConverterAddress).add("appVersion", appVersion)
                .add("debugMode", debugMode).add("model", model).add("brand", brand).add("device", device)
                .add("osVersion", osVersion).add("sdkVersion", sdkVersion).add("installationSource", installationSource)
                .add("manufacturer", manufacturer).add("freeInternStorageMB", freeInternStorageMB)
                .add("freeExternStorageMB", freeExternStorageMB).add("freeNativeHeapMB", freeNativeHeapMB)
                .add("correlationId", correlationId).add("context", context).add("scoreNickName", scoreNickName)
                .add("scoreValue", scoreValue).add("isUserLoggedIn", isUserLoggedIn).add("httpStatus", httpStatus)
                .toString();
    }

    /**
     * Written as a string at second precision, so milliseconds are dropped. The zone offset is
     * written as four digits with a sign, e.g. "+0000". "##default" leaves the time zone to the
     * ObjectMapper's setting.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssZ", locale="US", timezone="##default")
    private Date eventTimestamp;

    /** 3-state fields (tri-bool), nullable, therefore not primitive. */
    private Boolean isUserLoggedIn, success;

    /** Indicates whether the code is run in production or debugging mode. */
    private boolean debugMode;

    // General Info part
    private String appVersion, installationSource, brand, context, correlationId, deviceType, serialNumber;
    private String scoreNickName;

    // Mobile specific values
    private String manufacturer, model, osVersion, device, sdkVersion;

    // Storage space specific values
    private Float freeExternStorageMB, freeInternStorageMB;
    /**
     * Primitive, so it is 0 rather than null when never set.
     */
    private float freeNativeHeapMB;

    // Converters and Device specifics
    private String bluetoothConverterAddress;
    private String deviceDataVersion, deviceFirmware;

    private String deviceHeaderVersion;

    private DeviceProfile.ProfileOrigin deviceProfileSource;
    private EventId eventId;
    private ErrorId errorId;
    private Long eventDuration;
    private Integer httpStatus, scoreValue;

    /** MaP specific values */
    private TunnelState mpTunnelState;
    private Byte nfcProtocolVersion;
    private NfcChipType nfcType;

    // exception infos
    private String rootExceptionClassName, rootExceptionMessage, rootExceptionStackTrace, exceptionRawOutput;
}
