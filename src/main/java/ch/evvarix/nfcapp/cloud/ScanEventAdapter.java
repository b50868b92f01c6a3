package ch.evvarix.nfcapp.cloud;

import com.raizlabs.android.dbflow.config.FlowManager;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;
import ch.evvarix.nfcapp.persistence.CloudDeviceJson;
import ch.evvarix.nfcapp.persistence.ConfigConverter;

/**
 * Maps CloudRequest objects to the `ScanEvent` table. allColumns, the CREATE TABLE text and every
 * binder share one column order, so a new column must be added to all of them at the same
 * position.
 */
public final class ScanEventAdapter extends s3.f_2<CloudRequest> {
    public static final n3.b_2<Integer> idProperty = new n3.b_2<>(CloudRequest.class, "id");
    /**
     * The converters are instance fields, so this static property gets the adapter for the class
     * from FlowManager and reads that adapter's converter.
     */
    public static final n3.c_2<String, CloudDevice> cloudDeviceProperty = new n3.c_2<>(CloudRequest.class, "cloudDevice", true, new n3.c_2.a_2() {
        @Override
        public i3.h_2 a(Class<?> cls) {
            return ScanEventAdapter.getCloudDeviceConverter((ScanEventAdapter) FlowManager.f(cls));
        }
    });
    public static final n3.c_2<String, CloudPayload> sampleValuesProperty = new n3.c_2<>(CloudRequest.class, "sampleValues", true, new n3.c_2.a_2() {
        @Override
        public i3.h_2 a(Class<?> cls) {
            return ScanEventAdapter.getPayloadConverter((ScanEventAdapter) FlowManager.f(cls));
        }
    });
    public static final n3.b_2<String> userIdProperty = new n3.b_2<>(CloudRequest.class, "user_id");
    public static final n3.b_2<Long> timestampProperty = new n3.b_2<>(CloudRequest.class, "timestamp");
    public static final n3.d_2<String, CloudRequest.EventState> eventStateProperty = new n3.d_2<>(CloudRequest.class, "eventState");
    public static final n3.b_2<String> errorMessageProperty = new n3.b_2<>(CloudRequest.class, "errorMessage");
    public static final n3.d_2<String, CloudRequest.RequestType> typeProperty = new n3.d_2<>(CloudRequest.class, "type");
    public static final n3.b_2<Integer> httpErrorCodeProperty = new n3.b_2<>(CloudRequest.class, "httpErrorCode");
    public static final n3.b_2<Integer> retryCountProperty = new n3.b_2<>(CloudRequest.class, "retryCount");
    public static final n3.b_2<Long> sendTimestampProperty = new n3.b_2<>(CloudRequest.class, "sendTimestamp");
    public static final n3.b_2<String> correlationIdProperty = new n3.b_2<>(CloudRequest.class, "correlationId");
    public static final n3.a_2[] allColumns = {idProperty, cloudDeviceProperty, sampleValuesProperty, userIdProperty, timestampProperty, eventStateProperty, errorMessageProperty, typeProperty, httpErrorCodeProperty, retryCountProperty, sendTimestampProperty, correlationIdProperty};
    private final CloudDeviceJson cloudDeviceConverter;
    private final ConfigConverter payloadConverter;

    /**
     * Both casts throw ClassCastException if the holder registers a different converter type for
     * CloudDevice or CloudPayload.
     */
    public ScanEventAdapter(com.raizlabs.android.dbflow.config.d_2 holder, com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
        super(databaseDefinition);
        this.cloudDeviceConverter = (CloudDeviceJson) holder.getTypeConverterForClass(CloudDevice.class);
        this.payloadConverter = (ConfigConverter) holder.getTypeConverterForClass(CloudPayload.class);
    }

    static CloudDeviceJson getCloudDeviceConverter(ScanEventAdapter scanEventAdapter) {
        return scanEventAdapter.cloudDeviceConverter;
    }

    static ConfigConverter getPayloadConverter(ScanEventAdapter scanEventAdapter) {
        return scanEventAdapter.payloadConverter;
    }

    /**
     * Insert with an explicit id; its 12 slots match what t binds.
     */
    @Override
    public final String A() {
        return "INSERT INTO `ScanEvent`(`id`,`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String B() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS `");
        sb.append("ScanEvent");
        // user_id is a foreign key to the id of the CloudUser table. With NO ACTION, rows here are
        // never changed when a user row changes; if SQLite enforces foreign keys, deleting a
        // referenced user is rejected.
        sb.append("`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT, `errorMessage` TEXT, `type` TEXT, `httpErrorCode` INTEGER, `retryCount` INTEGER, `sendTimestamp` INTEGER, `correlationId` TEXT, FOREIGN KEY(`user_id`) REFERENCES ");
        sb.append(FlowManager.l(CloudUser.class));
        sb.append("(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION");
        sb.append(");");
        return sb.toString();
    }

    @Override
    public final String E() {
        return "DELETE FROM `ScanEvent` WHERE `id`=?";
    }

    /**
     * Insert without id so AUTOINCREMENT assigns it; its 11 slots match b with offset 0.
     */
    @Override
    public final String H() {
        return "INSERT INTO `ScanEvent`(`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * 13 slots: the 12 column values, then the id again for the WHERE clause, as bound by a.
     */
    @Override
    public final String L() {
        return "UPDATE `ScanEvent` SET `id`=?,`cloudDevice`=?,`sampleValues`=?,`user_id`=?,`timestamp`=?,`eventState`=?,`errorMessage`=?,`type`=?,`httpErrorCode`=?,`retryCount`=?,`sendTimestamp`=?,`correlationId`=? WHERE `id`=?";
    }

    @Override
    public final void d(t3.g_2 statement, CloudRequest cloudRequest) {
        statement.bindLong(1, cloudRequest.getId());
    }

    /**
     * Binds the 11 non-id columns at i+1 to i+11. i is 0 for the id-less insert and 1 when the id
     * already holds slot 1. Null objects become SQL NULL and enums are stored as name().
     */
    @Override
    public final void b(t3.g_2 statement, CloudRequest cloudRequest, int i) {
        String str = null;
        statement.c(i + 1, cloudRequest.getCloudDevice() != null ? this.cloudDeviceConverter.a(cloudRequest.getCloudDevice()) : null);
        statement.c(i + 2, cloudRequest.getCloudRequestPayload() != null ? this.payloadConverter.a(cloudRequest.getCloudRequestPayload()) : null);
        if (cloudRequest.getUser() != null) {
            statement.c(i + 3, cloudRequest.getUser().getId());
        } else {
            statement.bindNull(i + 3);
        }
        statement.bindLong(i + 4, cloudRequest.getTimestamp());
        // Enums are stored by name, so renaming a constant makes existing rows read back as null.
        statement.c(i + 5, cloudRequest.getEventState() != null ? cloudRequest.getEventState().name() : null);
        statement.c(i + 6, cloudRequest.getErrorMessage());
        if (cloudRequest.getType() != null) {
            str = cloudRequest.getType().name();
        }
        statement.c(i + 7, str);
        statement.bindLong(i + 8, cloudRequest.getHttpErrorCode());
        statement.bindLong(i + 9, cloudRequest.getRetryCount());
        statement.bindLong(i + 10, cloudRequest.getSendTimestamp());
        statement.c(i + 11, cloudRequest.getCorrelationIdValue());
    }

    @Override
    public final void t(t3.g_2 statement, CloudRequest cloudRequest) {
        statement.bindLong(1, cloudRequest.getId());
        b(statement, cloudRequest, 1);
    }

    @Override
    public final void a(t3.g_2 statement, CloudRequest cloudRequest) {
        // Same bindings as b with offset 1, plus the id again at slot 13 for the WHERE clause.
        statement.bindLong(1, cloudRequest.getId());
        String str = null;
        statement.c(2, cloudRequest.getCloudDevice() != null ? this.cloudDeviceConverter.a(cloudRequest.getCloudDevice()) : null);
        statement.c(3, cloudRequest.getCloudRequestPayload() != null ? this.payloadConverter.a(cloudRequest.getCloudRequestPayload()) : null);
        if (cloudRequest.getUser() != null) {
            statement.c(4, cloudRequest.getUser().getId());
        } else {
            statement.bindNull(4);
        }
        statement.bindLong(5, cloudRequest.getTimestamp());
        statement.c(6, cloudRequest.getEventState() != null ? cloudRequest.getEventState().name() : null);
        statement.c(7, cloudRequest.getErrorMessage());
        if (cloudRequest.getType() != null) {
            str = cloudRequest.getType().name();
        }
        statement.c(8, str);
        statement.bindLong(9, cloudRequest.getHttpErrorCode());
        statement.bindLong(10, cloudRequest.getRetryCount());
        statement.bindLong(11, cloudRequest.getSendTimestamp());
        statement.c(12, cloudRequest.getCorrelationIdValue());
        statement.bindLong(13, cloudRequest.getId());
    }

    @Override
    public final boolean g(CloudRequest cloudRequest, t3.i_2 wrapper) {
        // Ids of 0 or below count as not stored, and no query is made for them.
        return cloudRequest.getId() > 0 && m3.o_2.c().b(CloudRequest.class).u(l(cloudRequest)).g(wrapper);
    }

    @Override
    public final Number y(CloudRequest cloudRequest) {
        return cloudRequest.getId();
    }

    @Override
    public final m3.l_2 l(CloudRequest cloudRequest) {
        m3.l_2 clause = m3.l_2.v();
        clause.s(idProperty.b(cloudRequest.getId()));
        return clause;
    }

    /**
     * Fills a CloudRequest from the current cursor row. A column missing from the cursor is
     * treated like NULL.
     */
    @Override
    public final void o(t3.j_2 cursor, CloudRequest cloudRequest) {
        cloudRequest.setId(cursor.d("id"));
        int columnIndex = cursor.getColumnIndex("cloudDevice");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            cloudRequest.setCloudDevice(this.cloudDeviceConverter.d(cursor.getString(columnIndex)));
        } else {
            // The converter also gets null for a missing or NULL value and decides the result
            // itself.
            cloudRequest.setCloudDevice(this.cloudDeviceConverter.d(null));
        }
        int columnIndex2 = cursor.getColumnIndex("sampleValues");
        if (columnIndex2 != -1 && !cursor.isNull(columnIndex2)) {
            cloudRequest.setCloudRequestPayload(this.payloadConverter.d(cursor.getString(columnIndex2)));
        } else {
            cloudRequest.setCloudRequestPayload(this.payloadConverter.d(null));
        }
        int columnIndex3 = cursor.getColumnIndex("user_id");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            // Loads the referenced user with one extra query per row read.
            cloudRequest.setUser((CloudUser) m3.o_2.b().b(CloudUser.class).u().r(CloudUserAdapter.idProperty.b(cursor.getString(columnIndex3))).q());
        } else {
            cloudRequest.setUser(null);
        }
        cloudRequest.setTimestamp(cursor.i("timestamp"));
        int columnIndex4 = cursor.getColumnIndex("eventState");
        if (columnIndex4 != -1 && !cursor.isNull(columnIndex4)) {
            // An unknown name, such as one from a renamed constant, becomes null instead of
            // failing the whole load.
            try {
                cloudRequest.setEventState(CloudRequest.EventState.valueOf(cursor.getString(columnIndex4)));
            } catch (IllegalArgumentException unused) {
                cloudRequest.setEventState(null);
            }
        } else {
            cloudRequest.setEventState(null);
        }
        cloudRequest.setErrorMessage(cursor.p("errorMessage"));
        int columnIndex5 = cursor.getColumnIndex("type");
        if (columnIndex5 != -1 && !cursor.isNull(columnIndex5)) {
            try {
                cloudRequest.setType(CloudRequest.RequestType.valueOf(cursor.getString(columnIndex5)));
            } catch (IllegalArgumentException unused2) {
                cloudRequest.setType(null);
            }
        } else {
            cloudRequest.setType(null);
        }
        cloudRequest.setHttpErrorCode(cursor.d("httpErrorCode"));
        cloudRequest.setRetryCount(cursor.d("retryCount"));
        cloudRequest.setSendTimestamp(cursor.i("sendTimestamp"));
        cloudRequest.setCorrelationIdValue(cursor.p("correlationId"));
    }

    @Override
    public final CloudRequest r() {
        return new CloudRequest();
    }

    @Override
    public final String c() {
        return "`ScanEvent`";
    }

    @Override
    public final void Q(CloudRequest cloudRequest, Number number) {
        // intValue() keeps only the low 32 bits of the generated key.
        cloudRequest.setId(number.intValue());
    }

    @Override
    public final Class<CloudRequest> i() {
        return CloudRequest.class;
    }

    @Override
    public final q3.b_2<CloudRequest> u() {
        return new q3.a_2<>();
    }
}
