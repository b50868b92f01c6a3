/*
 * Maps CloudUser objects to and from the CloudUser SQLite table for DBFlow. The static properties
 * name each column for building queries, and the two converted ones fetch this adapter's instance
 * converters when a query needs them. Reads go through loadFromCursor. Writes bind values in one
 * fixed column order that the insert, update and creation SQL strings share. Delete, update and
 * exists all match rows on id alone.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class CloudUserAdapter extends ModelAdapter<CloudUser> {
    public static final Property<String> idProperty = new Property(CloudUser.class, "id");
    public static final Property<String> accessTokenProperty = new Property(CloudUser.class, "accessToken");
    public static final Property<String> refreshTokenProperty = new Property(CloudUser.class, "refreshToken");
    /**
     * lastLogin is a Date in the model but a Long in SQL. The getter fetches the registered
     * adapter instance through FlowManager because the converter is an instance field, not a
     * static one.
     */
    public static final TypeConvertedProperty<Long, java.util.Date> lastLoginProperty = new TypeConvertedProperty<>(CloudUser.class, "lastLogin", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> table) {
                    return ((CloudUserAdapter) FlowManager.getInstanceAdapter(table)).dateConverter;
                }
            });

    public static final Property<String> emailProperty = new Property(CloudUser.class, "email");
    public static final Property<String> lastNameProperty = new Property(CloudUser.class, "lastName");
    public static final Property<String> firstNameProperty = new Property(CloudUser.class, "firstName");
    public static final Property<String> rolesProperty = new Property(CloudUser.class, "roles");
    /**
     * Same pattern as lastLogin: isAccountActivated is a Boolean in the model and an Integer in
     * the column, converted by the adapter's BooleanConverter.
     */
    public static final TypeConvertedProperty<Integer, Boolean> isAccountActivatedProperty = new TypeConvertedProperty<>(CloudUser.class, "isAccountActivated", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> table) {
                    return ((CloudUserAdapter) FlowManager.getInstanceAdapter(table)).booleanConverter;
                }
            });

    /**
     * Order matches the column order of the creation and insert SQL below.
     */
    public static final IProperty[] allColumnProperties = new IProperty[]{idProperty, accessTokenProperty, refreshTokenProperty, lastLoginProperty, emailProperty, lastNameProperty, firstNameProperty, rolesProperty, isAccountActivatedProperty};
    private final DateConverter dateConverter;
    private final BooleanConverter booleanConverter;

    /**
     * Converters come from the database holder's registry for Date and Boolean. The casts assume
     * the registered converters are DBFlow's DateConverter and BooleanConverter.
     */
    public CloudUserAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        this.dateConverter = (DateConverter) holder.getTypeConverterForClass(java.util.Date.class);
        this.booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
    }

    @Override
    public final String getTableName() {
        return "`CloudUser`";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, CloudUser model) {
        // getStringOrDefault returns the default when the column is absent or NULL, so rows
        // written before a migration added a column still load.
        model.setId(cursor.getStringOrDefault("id"));
        model.setAccessToken(cursor.getStringOrDefault("accessToken"));
        model.setRefreshToken(cursor.getStringOrDefault("refreshToken"));
        int index_lastLogin = cursor.getColumnIndex("lastLogin");
        // Index -1 means the cursor has no such column. In that case, and for a NULL value, the
        // converter receives null instead of a Long.
        if (index_lastLogin != -1 && !cursor.isNull(index_lastLogin)) {
            model.setLastLogin(this.dateConverter.getModelValue(Long.valueOf(cursor.getLong(index_lastLogin))));
        } else {
            model.setLastLogin(this.dateConverter.getModelValue((Long) null));
        }
        model.setEmail(cursor.getStringOrDefault("email"));
        model.setLastName(cursor.getStringOrDefault("lastName"));
        model.setFirstName(cursor.getStringOrDefault("firstName"));
        model.setRoles(cursor.getStringOrDefault("roles"));
        int index_isAccountActivated = cursor.getColumnIndex("isAccountActivated");
        // Same missing-or-NULL handling for isAccountActivated. The AccountActivatedColumn
        // migration adds this column to older tables with NULL in existing rows.
        if (index_isAccountActivated != -1 && !cursor.isNull(index_isAccountActivated)) {
            model.setAccountActivated(this.booleanConverter.getModelValue(Integer.valueOf(cursor.getInt(index_isAccountActivated))));
        } else {
            model.setAccountActivated(this.booleanConverter.getModelValue((Integer) null));
        }
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, CloudUser model) {
        // Binds the single placeholder of the DELETE query, WHERE id=?.
        statement.bindStringOrNull(1, model.getId());
    }

    @Override
    public final void bindToInsertValues(DatabaseStatement statement, CloudUser model, int start) {
        // start lets the caller shift the placeholders; with start 0 the nine values fill
        // positions 1 to 9 in the insert query's column order. A null date or flag is bound as SQL
        // NULL instead of being converted.
        statement.bindStringOrNull(start + 1, model.getId());
        statement.bindStringOrNull(start + 2, model.getAccessToken());
        statement.bindStringOrNull(start + 3, model.getRefreshToken());
        statement.bindNumberOrNull(start + 4, model.getLastLogin() != null ? this.dateConverter.getDBValue(model.getLastLogin()) : null);
        statement.bindStringOrNull(start + 5, model.getEmail());
        statement.bindStringOrNull(start + 6, model.getLastName());
        statement.bindStringOrNull(start + 7, model.getFirstName());
        statement.bindStringOrNull(start + 8, model.getRoles());
        statement.bindNumberOrNull(start + 9, model.isAccountActivated() != null ? this.booleanConverter.getDBValue(model.isAccountActivated()) : null);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, CloudUser model) {
        // Positions 1 to 9 are the SET values in column order. Position 10 binds id again for the
        // WHERE clause, so an update finds the row by its id and writes the same id back.
        statement.bindStringOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getAccessToken());
        statement.bindStringOrNull(3, model.getRefreshToken());
        statement.bindNumberOrNull(4, model.getLastLogin() != null ? this.dateConverter.getDBValue(model.getLastLogin()) : null);
        statement.bindStringOrNull(5, model.getEmail());
        statement.bindStringOrNull(6, model.getLastName());
        statement.bindStringOrNull(7, model.getFirstName());
        statement.bindStringOrNull(8, model.getRoles());
        statement.bindNumberOrNull(9, model.isAccountActivated() != null ? this.booleanConverter.getDBValue(model.isAccountActivated()) : null);
        statement.bindStringOrNull(10, model.getId());
    }

    @Override
    public final boolean exists(CloudUser model, DatabaseWrapper wrapper) {
        // Counts the rows matching the id clause; hasData is true when that count is above zero.
        return SQLite.selectCountOf().from(CloudUser.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(CloudUser model) {
        // The primary key is id only, so two CloudUser objects with the same id refer to the same
        // row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(model.getId()));
        return clause;
    }

    @Override
    public final Class<CloudUser> getModelClass() {
        return CloudUser.class;
    }

    @Override
    public final CloudUser newInstance() {
        return new CloudUser();
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Nine placeholders, bound by bindToInsertValues in the same order.
        return "INSERT INTO `CloudUser`(`id`,`accessToken`,`refreshToken`,`lastLogin`,`email`,`lastName`,`firstName`,`roles`,`isAccountActivated`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // id is the primary key, and the date and boolean columns are stored as INTEGER.
        return "CREATE TABLE IF NOT EXISTS `CloudUser`(`id` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lastLogin` INTEGER, `email` TEXT, `lastName` TEXT, `firstName` TEXT, `roles` TEXT, `isAccountActivated` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `CloudUser` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Ten placeholders: nine SET values plus the id in the WHERE clause, matching
        // bindToUpdateStatement.
        return "UPDATE `CloudUser` SET `id`=?,`accessToken`=?,`refreshToken`=?,`lastLogin`=?,`email`=?,`lastName`=?,`firstName`=?,`roles`=?,`isAccountActivated`=? WHERE `id`=?";
    }
}
