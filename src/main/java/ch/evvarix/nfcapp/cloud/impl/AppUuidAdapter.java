/*
 * Maps ApiCredential objects to rows of the SQLite table AppUuid for DBFlow, using two text
 * columns, key and uuid, with key as the primary key. Each bind method fills the placeholders of
 * its matching SQL string in order. getPrimaryConditionClause builds the key match that exists
 * relies on, and loadFromCursor fills an instance made by newInstance from a query row.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class AppUuidAdapter extends ModelAdapter<ApiCredential> {
  public static final Property<String> KEY = new Property<>(ApiCredential.class, "key");

  public static final Property<String> UUID = new Property<>(ApiCredential.class, "uuid");

  /**
   * Holds both column properties in the same order as the columns of the creation and insert
   * queries.
   */
  public static final IProperty[] ALL_COLUMNS = new IProperty[] {KEY, UUID};

  public AppUuidAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ApiCredential> getModelClass(
      ) {
    return ApiCredential.class;
  }

  @Override
  public final String getTableName() {
    return "`AppUuid`";
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement databaseStatement,
      ApiCredential model) {
    // Positions 1 and 2 fill the SET part and position 3 fills the WHERE part of the update query.
    // Both use the model's current key, so the row updated is the one already holding that key,
    // and a model whose key is not yet stored updates nothing.
    databaseStatement.bindStringOrNull(1, model.key);
    databaseStatement.bindStringOrNull(2, model.uuid);
    databaseStatement.bindStringOrNull(3, model.key);
  }

  @Override
  public final void bindToInsertValues(DatabaseStatement databaseStatement,
      ApiCredential model, int start) {
    // Positions are offset by start so the values can follow other placeholders; with start 0, key
    // lands on 1 and uuid on 2, matching VALUES (?,?).
    databaseStatement.bindStringOrNull(start + 1, model.key);
    databaseStatement.bindStringOrNull(start + 2, model.uuid);
  }

  @Override
  public final boolean exists(ApiCredential model,
      DatabaseWrapper databaseWrapper) {
    return (SQLite.selectCountOf().from(ApiCredential.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper));
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement databaseStatement,
      ApiCredential model) {
    databaseStatement.bindStringOrNull(1, model.key);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ApiCredential model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(KEY.eq(model.key));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `AppUuid`(`key` TEXT, `uuid` TEXT, PRIMARY KEY(`key`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `AppUuid` SET `key`=?,`uuid`=? WHERE `key`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `AppUuid` WHERE `key`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `AppUuid`(`key`,`uuid`) VALUES (?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor,
      ApiCredential model) {
    model.key = cursor.getStringOrDefault("key");
    model.uuid = cursor.getStringOrDefault("uuid");
  }

  @Override
  public final ApiCredential newInstance() {
    return new ApiCredential();
  }
}
