/*
 * Maps CloudRequest objects to rows of the ScanEvent SQLite table for DBFlow and back. The static
 * Property objects name the twelve columns used to build queries. The two TypeConvertedProperty
 * entries reach their converter through the adapter instance, whose constructor takes the
 * CloudDevice and CloudPayload converters from the database holder. Writing uses four SQL strings,
 * each paired with a bind method whose slot numbers must match it. Reading goes through
 * loadFromCursor, which also looks up the owning CloudUser, and ids assigned by the database on
 * insert come back through updateAutoIncrement.
 */
package ch.evvarix.nfcapp.cloud;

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

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;
import ch.evvarix.nfcapp.persistence.CloudDeviceJson;
import ch.evvarix.nfcapp.persistence.ConfigConverter;

public final class ScanEventAdapter extends ModelAdapter<CloudRequest> {
    /**
     * Column handles used to build conditions such as getPrimaryConditionClause; each string must
     * equal the column name used in getCreationQuery and the SQL strings.
     */
    public static final Property<Integer> idProperty = new Property<>(CloudRequest.class, "id");
    /**
     * The converter is looked up on demand through the adapter FlowManager holds for the class, so
     * this static field needs no adapter instance when it is created.
     */
    public static final TypeConvertedProperty<String, CloudDevice> cloudDeviceProperty = new TypeConvertedProperty<>(CloudRequest.class, "cloudDevice", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return ScanEventAdapter.getCloudDeviceConverter((ScanEventAdapter) FlowManager.getInstanceAdapter(cls));
        }
    });
    public static final TypeConvertedProperty<String, CloudPayload> sampleValuesProperty = new TypeConvertedProperty<>(CloudRequest.class, "sampleValues", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return ScanEventAdapter.getPayloadConverter((ScanEventAdapter) FlowManager.getInstanceAdapter(cls));
        }
    });
    /**
     * Holds only the related CloudUser's id; the column name differs from the model field and
     * matches the foreign key declared in getCreationQuery.
     */
    public static final Property<String> userIdProperty = new Property<>(CloudRequest.class, "user_id");
    public static final Property<Long> timestampProperty = new Property<>(CloudRequest.class, "timestamp");
    /**
     * Enum columns hold the constant's name() as TEXT, as written by the bind methods and parsed
     * back with valueOf in loadFromCursor.
     */
    public static final WrapperProperty<String, CloudRequest.EventState> eventStateProperty = new WrapperProperty<>(CloudRequest.class, "eventState");
    public static final Property<String> errorMessageProperty = new Property<>(CloudRequest.class, "errorMessage");
    public static final WrapperProperty<String, CloudRequest.RequestType> typeProperty = new WrapperProperty<>(CloudRequest.class, "type");
    public static final Property<Integer> httpErrorCodeProperty = new Property<>(CloudRequest.class, "httpErrorCode");
    public static final Property<Integer> retryCountProperty = new Property<>(CloudRequest.class, "retryCount");
    public static final Property<Long> sendTimestampProperty = new Property<>(CloudRequest.class, "sendTimestamp");
    public static final Property<String> correlationIdProperty = new Property<>(CloudRequest.class, "correlationId");
    /**
     * The order matches the column order of getCompiledStatementQuery and the table definition;
     * keep them aligned when adding a column.
     */
    public static final IProperty[] allColumns = {idProperty, cloudDeviceProperty, sampleValuesProperty, userIdProperty, timestampProperty, eventStateProperty, errorMessageProperty, typeProperty, httpErrorCodeProperty, retryCountProperty, sendTimestampProperty, correlationIdProperty};
    /**
     * Set once in the constructor and shared by every bind and load call of this adapter.
     */
    private final CloudDeviceJson cloudDeviceConverter;
    private final ConfigConverter payloadConverter;

    public ScanEventAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The casts throw ClassCastException if the holder has a converter of another type
        // registered for these classes.
        this.cloudDeviceConverter = (CloudDeviceJson) holder.getTypeConverterForClass(CloudDevice.class);
        this.payloadConverter = (ConfigConverter) holder.getTypeConverterForClass(CloudPayload.class);
    }

    /**
     * Static accessors let the anonymous TypeConverterGetter objects above reach an adapter
     * instance's private converter.
     */
    static CloudDeviceJson getCloudDeviceConverter(ScanEventAdapter scanEventAdapter) {
        return scanEventAdapter.cloudDeviceConverter;
    }

    static ConfigConverter getPayloadConverter(ScanEventAdapter scanEventAdapter) {
        return scanEventAdapter.payloadConverter;
    }

    /**
     * Insert with an explicit id; its 12 slots match what bindToStatement binds.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `ScanEvent`(`id`,`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS `");
        sb.append("ScanEvent");
        // id is AUTOINCREMENT, so SQLite does not hand out a deleted id again; user_id references
        // the CloudUser table's id with NO ACTION on update and delete, so deleting a user leaves
        // these rows in place.
        sb.append("`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT, `errorMessage` TEXT, `type` TEXT, `httpErrorCode` INTEGER, `retryCount` INTEGER, `sendTimestamp` INTEGER, `correlationId` TEXT, FOREIGN KEY(`user_id`) REFERENCES ");
        // The CloudUser table name is read from FlowManager when the query is built rather than
        // written as a literal.
        sb.append(FlowManager.getTableName(CloudUser.class));
        sb.append("(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION");
        sb.append(");");
        return sb.toString();
    }

    @Override
    public final String getDeleteStatementQuery() {
        // The single slot is filled with the request id by bindToDeleteStatement.
        return "DELETE FROM `ScanEvent` WHERE `id`=?";
    }

    /**
     * Insert without id so AUTOINCREMENT assigns it; its 11 slots match bindToInsertValues with
     * offset 0.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `ScanEvent`(`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * 13 slots: the 12 column values, then the id again for the WHERE clause, as bound by
     * bindToUpdateStatement.
     */
    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `ScanEvent` SET `id`=?,`cloudDevice`=?,`sampleValues`=?,`user_id`=?,`timestamp`=?,`eventState`=?,`errorMessage`=?,`type`=?,`httpErrorCode`=?,`retryCount`=?,`sendTimestamp`=?,`correlationId`=? WHERE `id`=?";
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, CloudRequest cloudRequest) {
        statement.bindLong(1, cloudRequest.getId());
    }

    /**
     * Binds the 11 non-id columns at start+1 to start+11. start is 0 for the id-less insert and 1
     * when the id already holds slot 1. Null objects become SQL NULL and enums are stored as name().
     */
    @Override
    public final void bindToInsertValues(DatabaseStatement statement, CloudRequest cloudRequest, int start) {
        // str carries the RequestType name for slot start+7 and stays null when the type is null.
        String str = null;
        // A null CloudDevice or payload skips the converter and binds SQL NULL; otherwise the
        // converter's string form is stored.
        statement.bindStringOrNull(start + 1, cloudRequest.getCloudDevice() != null ? this.cloudDeviceConverter.getDBValue(cloudRequest.getCloudDevice()) : null);
        statement.bindStringOrNull(start + 2, cloudRequest.getCloudRequestPayload() != null ? this.payloadConverter.getDBValue(cloudRequest.getCloudRequestPayload()) : null);
        // Only the user's id is stored; a missing user binds NULL, which the foreign key permits.
        if (cloudRequest.getUser() != null) {
            statement.bindStringOrNull(start + 3, cloudRequest.getUser().getId());
        } else {
            statement.bindNull(start + 3);
        }
        statement.bindLong(start + 4, cloudRequest.getTimestamp());
        statement.bindStringOrNull(start + 5, cloudRequest.getEventState() != null ? cloudRequest.getEventState().name() : null);
        statement.bindStringOrNull(start + 6, cloudRequest.getErrorMessage());
        if (cloudRequest.getType() != null) {
            str = cloudRequest.getType().name();
        }
        statement.bindStringOrNull(start + 7, str);
        // Slots start+8 to start+10 hold the HTTP code, retry count and send time, which the
        // executor delegate's sendRequest updates after each upload attempt.
        statement.bindLong(start + 8, cloudRequest.getHttpErrorCode());
        statement.bindLong(start + 9, cloudRequest.getRetryCount());
        statement.bindLong(start + 10, cloudRequest.getSendTimestamp());
        statement.bindStringOrNull(start + 11, cloudRequest.getCorrelationIdValue());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, CloudRequest cloudRequest) {
        // Example: for id 7, slot 1 gets 7 and bindToInsertValues with start 1 fills slots 2 to
        // 12, giving the 12 slots of getCompiledStatementQuery.
        statement.bindLong(1, cloudRequest.getId());
        bindToInsertValues(statement, cloudRequest, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, CloudRequest cloudRequest) {
        // Same bindings as bindToInsertValues with offset 1, plus the id again at slot 13 for the
        // WHERE clause.
        statement.bindLong(1, cloudRequest.getId());
        String str = null;
        statement.bindStringOrNull(2, cloudRequest.getCloudDevice() != null ? this.cloudDeviceConverter.getDBValue(cloudRequest.getCloudDevice()) : null);
        statement.bindStringOrNull(3, cloudRequest.getCloudRequestPayload() != null ? this.payloadConverter.getDBValue(cloudRequest.getCloudRequestPayload()) : null);
        if (cloudRequest.getUser() != null) {
            statement.bindStringOrNull(4, cloudRequest.getUser().getId());
        } else {
            statement.bindNull(4);
        }
        statement.bindLong(5, cloudRequest.getTimestamp());
        statement.bindStringOrNull(6, cloudRequest.getEventState() != null ? cloudRequest.getEventState().name() : null);
        statement.bindStringOrNull(7, cloudRequest.getErrorMessage());
        if (cloudRequest.getType() != null) {
            str = cloudRequest.getType().name();
        }
        statement.bindStringOrNull(8, str);
        statement.bindLong(9, cloudRequest.getHttpErrorCode());
        statement.bindLong(10, cloudRequest.getRetryCount());
        statement.bindLong(11, cloudRequest.getSendTimestamp());
        statement.bindStringOrNull(12, cloudRequest.getCorrelationIdValue());
        statement.bindLong(13, cloudRequest.getId());
    }

    @Override
    public final boolean exists(CloudRequest cloudRequest, DatabaseWrapper wrapper) {
        // An id of 0 or less returns false without a query; SQLite AUTOINCREMENT ids start at 1,
        // so such a request has no stored row.
        return cloudRequest.getId() > 0 && SQLite.selectCountOf().from(CloudRequest.class).where(getPrimaryConditionClause(cloudRequest)).hasData(wrapper);
    }

    @Override
    public final Number getAutoIncrementingId(CloudRequest cloudRequest) {
        // Returns the current id, which updateAutoIncrement sets after the database assigns it.
        return cloudRequest.getId();
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(CloudRequest cloudRequest) {
        // Matches on id alone; exists uses this clause to look up the row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(cloudRequest.getId()));
        return clause;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, CloudRequest cloudRequest) {
        // Numeric and string columns read through the OrDefault methods fall back to 0 or null
        // when the column is missing or NULL.
        cloudRequest.setId(cursor.getIntOrDefault("id"));
        int cloudDeviceIndex = cursor.getColumnIndex("cloudDevice");
        // A missing or NULL column still calls the converter, with null, so the converter decides
        // what an empty value becomes.
        if (cloudDeviceIndex != -1 && !cursor.isNull(cloudDeviceIndex)) {
            cloudRequest.setCloudDevice(this.cloudDeviceConverter.getModelValue(cursor.getString(cloudDeviceIndex)));
        } else {
            cloudRequest.setCloudDevice(this.cloudDeviceConverter.getModelValue(null));
        }
        int sampleValuesIndex = cursor.getColumnIndex("sampleValues");
        if (sampleValuesIndex != -1 && !cursor.isNull(sampleValuesIndex)) {
            cloudRequest.setCloudRequestPayload(this.payloadConverter.getModelValue(cursor.getString(sampleValuesIndex)));
        } else {
            cloudRequest.setCloudRequestPayload(this.payloadConverter.getModelValue(null));
        }
        int userIdIndex = cursor.getColumnIndex("user_id");
        if (userIdIndex != -1 && !cursor.isNull(userIdIndex)) {
            // Loads the CloudUser row by id with a separate query for each loaded request;
            // querySingle gives null when no user row matches.
            cloudRequest.setUser(SQLite.select().from(CloudUser.class).where().and(CloudUserAdapter.idProperty.eq(cursor.getString(userIdIndex))).querySingle());
        } else {
            cloudRequest.setUser(null);
        }
        cloudRequest.setTimestamp(cursor.getLongOrDefault("timestamp"));
        int eventStateIndex = cursor.getColumnIndex("eventState");
        if (eventStateIndex != -1 && !cursor.isNull(eventStateIndex)) {
            // A stored name that is not a current EventState constant becomes null instead of
            // throwing.
            try {
                cloudRequest.setEventState(CloudRequest.EventState.valueOf(cursor.getString(eventStateIndex)));
            } catch (IllegalArgumentException unused) {
                cloudRequest.setEventState(null);
            }
        } else {
            cloudRequest.setEventState(null);
        }
        cloudRequest.setErrorMessage(cursor.getStringOrDefault("errorMessage"));
        int typeIndex = cursor.getColumnIndex("type");
        if (typeIndex != -1 && !cursor.isNull(typeIndex)) {
            try {
                // Same handling as eventState: an unknown RequestType name becomes null.
                cloudRequest.setType(CloudRequest.RequestType.valueOf(cursor.getString(typeIndex)));
            } catch (IllegalArgumentException unused) {
                cloudRequest.setType(null);
            }
        } else {
            cloudRequest.setType(null);
        }
        // A NULL or missing httpErrorCode or retryCount reads as 0.
        cloudRequest.setHttpErrorCode(cursor.getIntOrDefault("httpErrorCode"));
        cloudRequest.setRetryCount(cursor.getIntOrDefault("retryCount"));
        cloudRequest.setSendTimestamp(cursor.getLongOrDefault("sendTimestamp"));
        cloudRequest.setCorrelationIdValue(cursor.getStringOrDefault("correlationId"));
    }

    @Override
    public final CloudRequest newInstance() {
        return new CloudRequest();
    }

    @Override
    public final String getTableName() {
        // Returned with backticks so it can be placed in SQL as is.
        return "`ScanEvent`";
    }

    @Override
    public final void updateAutoIncrement(CloudRequest cloudRequest, Number number) {
        // Writes the database-assigned id back into the model after an insert, narrowed to int.
        cloudRequest.setId(number.intValue());
    }

    @Override
    public final Class<CloudRequest> getModelClass() {
        return CloudRequest.class;
    }

    @Override
    public final ModelSaver<CloudRequest> createSingleModelSaver() {
        // Uses DBFlow's auto-increment saver, which lets the database assign the id on insert and
        // writes it back through updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }
}
