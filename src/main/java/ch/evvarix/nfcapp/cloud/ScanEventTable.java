/*
 * Maps DeviceCloudRequest objects to rows of the VavApScanEvent SQLite table through DBFlow. The
 * static properties name each column for building queries, and the query strings define the
 * create, insert, update and delete SQL. The bind methods fill those placeholders from a model,
 * and loadFromCursor does the reverse. Enums are stored by constant name, and the device, payload
 * and metadata objects are stored as text through three converters that the constructor fetches.
 * The user is stored by its id alone. The database assigns the row id, and updateAutoIncrement
 * writes it back to the model.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ScanEventTable extends ModelAdapter<DeviceCloudRequest> {
    /**
     * One property per column, used to build typed where clauses such as ID.eq in
     * getPrimaryConditionClause. Each name string has to match its column name in
     * getCreationQuery, or the built SQL names a column that does not exist.
     */
    public static final Property<String> PROJECT_ID = new Property<>(DeviceCloudRequest.class, "projectId");
    public static final Property<String> PROJECT_VERSION = new Property<>(DeviceCloudRequest.class, "projectVersion");
    public static final Property<String> DEVICE_ID = new Property<>(DeviceCloudRequest.class, "deviceId");
    public static final Property<String> CONFIGURATION_ID = new Property<>(DeviceCloudRequest.class, "configurationId");
    /**
     * Enum columns are WrapperProperty: the stored side is String, the enum's constant name, and
     * the model side is the enum.
     */
    public static final WrapperProperty<String, CommissioningState> DEVICE_STATE = new WrapperProperty<>(DeviceCloudRequest.class, "deviceState");
    public static final WrapperProperty<String, OEMState> DEVICE_OEM_STATE = new WrapperProperty<>(DeviceCloudRequest.class, "deviceOemState");
    /**
     * The getter finds the adapter registered for the database through FlowManager and returns its
     * metadataConverter. This makes the property use the same converter instance as the bind and
     * load methods, and it needs this adapter to be registered first.
     */
    public static final TypeConvertedProperty<String, DeviceMetadataV3> METADATA = new TypeConvertedProperty<>(DeviceCloudRequest.class, "metadata", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> databaseHolder) {
            return ScanEventTable.getMetadataConverter((ScanEventTable) FlowManager.getInstanceAdapter(databaseHolder));
        }
    });

    public static final WrapperProperty<String, DownloadState> DEVICE_DOWNLOAD_STATE = new WrapperProperty<>(DeviceCloudRequest.class, "deviceDownloadState");
    public static final WrapperProperty<String, CloudAction> ACTION = new WrapperProperty<>(DeviceCloudRequest.class, "action");
    /**
     * The autoincrement primary key. The model keeps it as an int, which updateAutoIncrement
     * narrows to.
     */
    public static final Property<Integer> ID = new Property<>(DeviceCloudRequest.class, "id");
    public static final TypeConvertedProperty<String, CloudDevice> CLOUD_DEVICE = new TypeConvertedProperty<>(DeviceCloudRequest.class, "cloudDevice", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> databaseHolder) {
            return ScanEventTable.getCloudDeviceConverter((ScanEventTable) FlowManager.getInstanceAdapter(databaseHolder));
        }
    });
    public static final TypeConvertedProperty<String, CloudPayload> SAMPLE_VALUES = new TypeConvertedProperty<>(DeviceCloudRequest.class, "sampleValues", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> databaseHolder) {
            return ScanEventTable.getCloudRequestPayloadConverter((ScanEventTable) FlowManager.getInstanceAdapter(databaseHolder));
        }
    });
    /**
     * Holds only the CloudUser id as text. loadFromCursor queries the user table again to rebuild
     * the object.
     */
    public static final Property<String> USER_ID = new Property<>(DeviceCloudRequest.class, "user_id");
    public static final Property<Long> TIMESTAMP = new Property<>(DeviceCloudRequest.class, "timestamp");
    public static final WrapperProperty<String, CloudRequest.EventState> EVENT_STATE = new WrapperProperty<>(DeviceCloudRequest.class, "eventState");
    public static final Property<String> ERROR_MESSAGE = new Property<>(DeviceCloudRequest.class, "errorMessage");
    public static final WrapperProperty<String, CloudRequest.RequestType> TYPE = new WrapperProperty<>(DeviceCloudRequest.class, "type");
    public static final Property<Integer> HTTP_ERROR_CODE = new Property<>(DeviceCloudRequest.class, "httpErrorCode");
    public static final Property<Integer> RETRY_COUNT = new Property<>(DeviceCloudRequest.class, "retryCount");
    public static final Property<Long> SEND_TIMESTAMP = new Property<>(DeviceCloudRequest.class, "sendTimestamp");
    public static final Property<String> CORRELATION_ID = new Property<>(DeviceCloudRequest.class, "correlationId");
    /**
     * Set once in the constructor and read by the bind methods, by loadFromCursor and, through the
     * static getters, by the converted properties.
     */
    private final ch.evvarix.nfcapp.persistence.CloudDeviceJson cloudDeviceConverter;
    private final ch.evvarix.nfcapp.persistence.ConfigConverter cloudRequestPayloadConverter;
    private final ch.evvarix.nfcapp.persistence.DeviceMetadataConverter metadataConverter;

    @Override
    public final String getCompiledStatementQuery() {
        // Insert that writes an explicit id. It has 21 placeholders, with id in position 1 and the
        // other columns following in table column order.
        return "INSERT INTO `VavApScanEvent`(`id`,`projectId`,`projectVersion`,`deviceId`,`configurationId`,`deviceState`,`deviceOemState`,`metadata`,`deviceDownloadState`,`action`,`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // id sits tenth among the columns, and ALL_COLUMNS and the update statement follow this
        // order. The user table name is looked up from CloudUser each time this runs.
        String query = "CREATE TABLE IF NOT EXISTS `VavApScanEvent`(`projectId` TEXT, `projectVersion` TEXT, `deviceId` TEXT, `configurationId` TEXT, `deviceState` TEXT, `deviceOemState` TEXT, `metadata` TEXT, `deviceDownloadState` TEXT, `action` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT, `errorMessage` TEXT, `type` TEXT, `httpErrorCode` INTEGER, `retryCount` INTEGER, `sendTimestamp` INTEGER, `correlationId` TEXT, FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.getTableName(CloudUser.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
        return query;
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Its one placeholder is filled by bindToDeleteStatement with the model id.
        return "DELETE FROM `VavApScanEvent` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Insert without id, so the database assigns it. Its 20 placeholders follow the table
        // order with id left out, which is the order bindToInsertValues binds.
        return "INSERT INTO `VavApScanEvent`(`projectId`,`projectVersion`,`deviceId`,`configurationId`,`deviceState`,`deviceOemState`,`metadata`,`deviceDownloadState`,`action`,`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // 21 SET placeholders in table order plus the WHERE id. bindToUpdateStatement fills them,
        // so id is bound twice: at 10 and at 22.
        return "UPDATE `VavApScanEvent` SET `projectId`=?,`projectVersion`=?,`deviceId`=?,`configurationId`=?,`deviceState`=?,`deviceOemState`=?,`metadata`=?,`deviceDownloadState`=?,`action`=?,`id`=?,`cloudDevice`=?,`sampleValues`=?,`user_id`=?,`timestamp`=?,`eventState`=?,`errorMessage`=?,`type`=?,`httpErrorCode`=?,`retryCount`=?,`sendTimestamp`=?,`correlationId`=? WHERE `id`=?";
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, DeviceCloudRequest model) {
        // The model id is an int, widened to long for binding.
        statement.bindLong(1, model.getId());
    }

    /**
     * Binds the 20 non-id columns at start+1 through start+20, in the column order of
     * getInsertStatementQuery. With start 0, projectId lands at 1 and correlationId at 20. The
     * projectId, projectVersion and configurationId columns take the product number, serial number
     * and device name.
     */
    @Override
    public final void bindToInsertValues(DatabaseStatement statement, DeviceCloudRequest model, int start) {
        int projectIdIndex = start + 1;
        statement.bindStringOrNull(projectIdIndex, model.getProductNumber());
        int projectVersionIndex = start + 2;
        statement.bindStringOrNull(projectVersionIndex, model.getSerialNumber());
        int deviceIdIndex = start + 3;
        statement.bindStringOrNull(deviceIdIndex, model.getDeviceId());
        int configurationIdIndex = start + 4;
        statement.bindStringOrNull(configurationIdIndex, model.getDeviceName());
        int deviceStateIndex = start + 5;
        // Enums are stored as their constant name. Renaming or removing a constant makes old rows
        // read back as null in loadFromCursor.
        statement.bindStringOrNull(deviceStateIndex, model.getCommissioningState() != null ? model.getCommissioningState().name() : null);
        int deviceOemStateIndex = start + 6;
        statement.bindStringOrNull(deviceOemStateIndex, model.getOemState() != null ? model.getOemState().name() : null);
        int metadataIndex = start + 7;
        statement.bindStringOrNull(metadataIndex, model.getDeviceMetadata() != null ? this.metadataConverter.getDBValue(model.getDeviceMetadata()) : null);
        int deviceDownloadStateIndex = start + 8;
        statement.bindStringOrNull(deviceDownloadStateIndex, model.getDownloadState() != null ? model.getDownloadState().name() : null);
        int actionIndex = start + 9;
        statement.bindStringOrNull(actionIndex, model.getAction() != null ? model.getAction().name() : null);
        int cloudDeviceIndex = start + 10;
        statement.bindStringOrNull(cloudDeviceIndex, model.getCloudDevice() != null ? this.cloudDeviceConverter.getDBValue(model.getCloudDevice()) : null);
        int sampleValuesIndex = start + 11;
        statement.bindStringOrNull(sampleValuesIndex, model.getCloudRequestPayload() != null ? this.cloudRequestPayloadConverter.getDBValue(model.getCloudRequestPayload()) : null);
        int userIdIndex = start + 12;
        // A missing user is stored as NULL. A user whose own id is null also ends up NULL, through
        // bindStringOrNull.
        if (model.getUser() != null) {
            statement.bindStringOrNull(userIdIndex, model.getUser().getId());
        } else {
            statement.bindNull(userIdIndex);
        }
        // The timestamp and the numeric columns at start+17 to start+19 are bound with bindLong,
        // so this method never binds them as NULL.
        statement.bindLong(start + 13, model.getTimestamp());
        int eventStateIndex = start + 14;
        statement.bindStringOrNull(eventStateIndex, model.getEventState() != null ? model.getEventState().name() : null);
        int errorMessageIndex = start + 15;
        statement.bindStringOrNull(errorMessageIndex, model.getErrorMessage());
        int typeIndex = start + 16;
        statement.bindStringOrNull(typeIndex, model.getType() != null ? model.getType().name() : null);
        statement.bindLong(start + 17, model.getHttpErrorCode());
        statement.bindLong(start + 18, model.getRetryCount());
        statement.bindLong(start + 19, model.getSendTimestamp());
        statement.bindStringOrNull(start + 20, model.getCorrelationIdValue());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, DeviceCloudRequest model) {
        // Binds id at 1 and then shifts the other columns by one with start 1. For example, action
        // goes to 1+9 = 10 and correlationId to 1+20 = 21, which matches the compiled query.
        statement.bindLong(1, model.getId());
        bindToInsertValues(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, DeviceCloudRequest model) {
        // Positions follow the table column order, with id in the middle, unlike
        // bindToInsertValues, which skips id. A new column must be added to the creation query,
        // all four statement strings, both bind methods and loadFromCursor.
        statement.bindStringOrNull(1, model.getProductNumber());
        statement.bindStringOrNull(2, model.getSerialNumber());
        statement.bindStringOrNull(3, model.getDeviceId());
        statement.bindStringOrNull(4, model.getDeviceName());
        statement.bindStringOrNull(5, model.getCommissioningState() != null ? model.getCommissioningState().name() : null);
        statement.bindStringOrNull(6, model.getOemState() != null ? model.getOemState().name() : null);
        statement.bindStringOrNull(7, model.getDeviceMetadata() != null ? this.metadataConverter.getDBValue(model.getDeviceMetadata()) : null);
        statement.bindStringOrNull(8, model.getDownloadState() != null ? model.getDownloadState().name() : null);
        statement.bindStringOrNull(9, model.getAction() != null ? model.getAction().name() : null);
        // Writing id back as its own value keeps the row's key unchanged.
        statement.bindLong(10, model.getId());
        statement.bindStringOrNull(11, model.getCloudDevice() != null ? this.cloudDeviceConverter.getDBValue(model.getCloudDevice()) : null);
        statement.bindStringOrNull(12, model.getCloudRequestPayload() != null ? this.cloudRequestPayloadConverter.getDBValue(model.getCloudRequestPayload()) : null);
        // Same null handling for the user as in bindToInsertValues.
        if (model.getUser() != null) {
            statement.bindStringOrNull(13, model.getUser().getId());
        } else {
            statement.bindNull(13);
        }
        statement.bindLong(14, model.getTimestamp());
        statement.bindStringOrNull(15, model.getEventState() != null ? model.getEventState().name() : null);
        statement.bindStringOrNull(16, model.getErrorMessage());
        statement.bindStringOrNull(17, model.getType() != null ? model.getType().name() : null);
        statement.bindLong(18, model.getHttpErrorCode());
        statement.bindLong(19, model.getRetryCount());
        statement.bindLong(20, model.getSendTimestamp());
        statement.bindStringOrNull(21, model.getCorrelationIdValue());
        statement.bindLong(22, model.getId());
    }

    @Override
    public final boolean exists(DeviceCloudRequest model, DatabaseWrapper wrapper) {
        // An id of 0 or below counts as unsaved and returns false without any query. For example,
        // a new model with id 0 is reported as missing. A positive id runs a count query limited
        // to that id.
        if (model.getId() > 0 && SQLite.selectCountOf().from(DeviceCloudRequest.class).where(getPrimaryConditionClause(model)).hasData(wrapper)) {
            return true;
        }
        return false;
    }

    @Override
    public final Number getAutoIncrementingId(DeviceCloudRequest model) {
        // Returns the model's current id, which is 0 for a model that has not been saved and not
        // loaded.
        return model.getId();
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(DeviceCloudRequest model) {
        // Matches the single row whose id equals the model's id. exists relies on it.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(model.getId()));
        return clause;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, DeviceCloudRequest model) {
        // Reads back the same column mapping the bind methods use. getStringOrDefault gives null
        // for a missing or NULL column.
        model.setProductNumber(cursor.getStringOrDefault("projectId"));
        model.setSerialNumber(cursor.getStringOrDefault("projectVersion"));
        model.setDeviceId(cursor.getStringOrDefault("deviceId"));
        model.setDeviceName(cursor.getStringOrDefault("configurationId"));
        // This pattern repeats for each enum column. A missing column, SQL NULL, or a stored name
        // that no constant matches all become null rather than an exception. For example, a stored
        // value that is no longer a CommissioningState constant loads as null.
        int deviceStateIndex = cursor.getColumnIndex("deviceState");
        if (deviceStateIndex != -1 && !cursor.isNull(deviceStateIndex)) {
            try {
                model.setCommissioningState(CommissioningState.valueOf(cursor.getString(deviceStateIndex)));
            } catch (IllegalArgumentException e) {
                model.setCommissioningState(null);
            }
        } else {
            model.setCommissioningState(null);
        }
        int deviceOemStateIndex = cursor.getColumnIndex("deviceOemState");
        if (deviceOemStateIndex != -1 && !cursor.isNull(deviceOemStateIndex)) {
            try {
                model.setOemState(OEMState.valueOf(cursor.getString(deviceOemStateIndex)));
            } catch (IllegalArgumentException e) {
                model.setOemState(null);
            }
        } else {
            model.setOemState(null);
        }
        int metadataIndex = cursor.getColumnIndex("metadata");
        // A NULL or missing column still calls the converter with null, so the converter decides
        // what the model gets.
        if (metadataIndex != -1 && !cursor.isNull(metadataIndex)) {
            model.setDeviceMetadata(this.metadataConverter.getModelValue(cursor.getString(metadataIndex)));
        } else {
            model.setDeviceMetadata(this.metadataConverter.getModelValue(null));
        }
        int deviceDownloadStateIndex = cursor.getColumnIndex("deviceDownloadState");
        if (deviceDownloadStateIndex != -1 && !cursor.isNull(deviceDownloadStateIndex)) {
            try {
                model.setDownloadState(DownloadState.valueOf(cursor.getString(deviceDownloadStateIndex)));
            } catch (IllegalArgumentException e) {
                model.setDownloadState(null);
            }
        } else {
            model.setDownloadState(null);
        }
        int actionIndex = cursor.getColumnIndex("action");
        if (actionIndex != -1 && !cursor.isNull(actionIndex)) {
            try {
                model.setAction(CloudAction.valueOf(cursor.getString(actionIndex)));
            } catch (IllegalArgumentException e) {
                model.setAction(null);
            }
        } else {
            model.setAction(null);
        }
        // getIntOrDefault yields 0 when the column is missing or NULL.
        model.setId(cursor.getIntOrDefault("id"));
        int cloudDeviceIndex = cursor.getColumnIndex("cloudDevice");
        if (cloudDeviceIndex != -1 && !cursor.isNull(cloudDeviceIndex)) {
            model.setCloudDevice(this.cloudDeviceConverter.getModelValue(cursor.getString(cloudDeviceIndex)));
        } else {
            model.setCloudDevice(this.cloudDeviceConverter.getModelValue(null));
        }
        int sampleValuesIndex = cursor.getColumnIndex("sampleValues");
        if (sampleValuesIndex != -1 && !cursor.isNull(sampleValuesIndex)) {
            model.setCloudRequestPayload(this.cloudRequestPayloadConverter.getModelValue(cursor.getString(sampleValuesIndex)));
        } else {
            model.setCloudRequestPayload(this.cloudRequestPayloadConverter.getModelValue(null));
        }
        int userIdIndex = cursor.getColumnIndex("user_id");
        // Runs one extra select on the CloudUser table for each loaded row. querySingle gives null
        // when no user has that id, so a user_id without a match loads as a null user.
        if (userIdIndex != -1 && !cursor.isNull(userIdIndex)) {
            model.setUser(SQLite.select().from(CloudUser.class).where()
                    .and(CloudUserAdapter.idProperty.eq(cursor.getString(userIdIndex))).querySingle());
        } else {
            model.setUser(null);
        }
        model.setTimestamp(cursor.getLongOrDefault("timestamp"));
        int eventStateIndex = cursor.getColumnIndex("eventState");
        if (eventStateIndex != -1 && !cursor.isNull(eventStateIndex)) {
            try {
                model.setEventState(CloudRequest.EventState.valueOf(cursor.getString(eventStateIndex)));
            } catch (IllegalArgumentException e) {
                model.setEventState(null);
            }
        } else {
            model.setEventState(null);
        }
        model.setErrorMessage(cursor.getStringOrDefault("errorMessage"));
        int typeIndex = cursor.getColumnIndex("type");
        if (typeIndex != -1 && !cursor.isNull(typeIndex)) {
            try {
                model.setType(CloudRequest.RequestType.valueOf(cursor.getString(typeIndex)));
            } catch (IllegalArgumentException e) {
                model.setType(null);
            }
        } else {
            model.setType(null);
        }
        model.setHttpErrorCode(cursor.getIntOrDefault("httpErrorCode"));
        model.setRetryCount(cursor.getIntOrDefault("retryCount"));
        model.setSendTimestamp(cursor.getLongOrDefault("sendTimestamp"));
        model.setCorrelationIdValue(cursor.getStringOrDefault("correlationId"));
    }

    /**
     * Package-level accessors that let the anonymous converter getters in the static fields reach
     * the private converters of a given adapter instance.
     */
    static ch.evvarix.nfcapp.persistence.CloudDeviceJson getCloudDeviceConverter(ScanEventTable adapterClass) {
        return adapterClass.cloudDeviceConverter;
    }

    static ch.evvarix.nfcapp.persistence.ConfigConverter getCloudRequestPayloadConverter(ScanEventTable adapterClass) {
        return adapterClass.cloudRequestPayloadConverter;
    }

    static ch.evvarix.nfcapp.persistence.DeviceMetadataConverter getMetadataConverter(ScanEventTable adapterClass) {
        return adapterClass.metadataConverter;
    }

    @Override
    public final String getTableName() {
        // Returned with backticks so it can be put into SQL as is.
        return "`VavApScanEvent`";
    }

    @Override
    public final DeviceCloudRequest newInstance() {
        // Empty model that DBFlow fills through loadFromCursor.
        return new DeviceCloudRequest();
    }

    @Override
    public final void updateAutoIncrement(DeviceCloudRequest model, Number id) {
        // intValue narrows the database's row id. A value above 2147483647 would wrap. For
        // example, 2147483648 would become -2147483648.
        model.setId(id.intValue());
    }

    public ScanEventTable(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Each converter is looked up by the class it converts and cast to a concrete type. If the
        // converter registered for CloudDevice, CloudPayload or DeviceMetadataV3 is of another
        // type, this constructor throws ClassCastException.
        this.cloudDeviceConverter = (ch.evvarix.nfcapp.persistence.CloudDeviceJson) databaseHolder.getTypeConverterForClass(CloudDevice.class);
        this.cloudRequestPayloadConverter = (ch.evvarix.nfcapp.persistence.ConfigConverter) databaseHolder.getTypeConverterForClass(CloudPayload.class);
        this.metadataConverter = (ch.evvarix.nfcapp.persistence.DeviceMetadataConverter) databaseHolder.getTypeConverterForClass(DeviceMetadataV3.class);
    }

    @Override
    public final Class<DeviceCloudRequest> getModelClass() {
        return DeviceCloudRequest.class;
    }

    @Override
    public final ModelSaver<DeviceCloudRequest> createSingleModelSaver() {
        // AutoIncrementModelSaver saves through this adapter's statements and writes the generated
        // id back through updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }

    /**
     * Same order as the table columns in getCreationQuery.
     */
    public static final IProperty[] ALL_COLUMNS = {PROJECT_ID, PROJECT_VERSION, DEVICE_ID, CONFIGURATION_ID, DEVICE_STATE, DEVICE_OEM_STATE, METADATA, DEVICE_DOWNLOAD_STATE, ACTION, ID, CLOUD_DEVICE, SAMPLE_VALUES, USER_ID, TIMESTAMP, EVENT_STATE, ERROR_MESSAGE, TYPE, HTTP_ERROR_CODE, RETRY_COUNT, SEND_TIMESTAMP, CORRELATION_ID};
}
