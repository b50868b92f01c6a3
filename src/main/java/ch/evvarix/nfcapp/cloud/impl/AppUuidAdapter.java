package ch.evvarix.nfcapp.cloud.impl;

import m3.l_2;
import m3.o_2;

/**
 * Maps ApiCredential to table AppUuid, whose primary key is key.
 */
public final class AppUuidAdapter extends s3.f_2<ApiCredential> {
  public static final n3.b_2<String> KEY = new n3.b_2<>(ApiCredential.class, "key");

  public static final n3.b_2<String> UUID = new n3.b_2<>(ApiCredential.class, "uuid");

  public static final n3.a_2[] ALL_COLUMNS = new n3.a_2[] {KEY, UUID};

  public AppUuidAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ApiCredential> i(
      ) {
    return ApiCredential.class;
  }

  @Override
  public final String c() {
    return "`AppUuid`";
  }

  @Override
  public final void a(t3.g_2 databaseStatement,
      ApiCredential model) {
    // Three values for the UPDATE placeholders: key and uuid for SET, then key again for the WHERE
    // clause.
    databaseStatement.c(1, model.key);
    databaseStatement.c(2, model.uuid);
    databaseStatement.c(3, model.key);
  }

  @Override
  public final void b(t3.g_2 databaseStatement,
      ApiCredential model, int start) {
    // Placeholders are 1-based after start, in the INSERT column order key, uuid.
    databaseStatement.c(start + 1, model.key);
    databaseStatement.c(start + 2, model.uuid);
  }

  @Override
  public final boolean g(ApiCredential model,
      t3.i_2 databaseWrapper) {
    return (o_2.c().b(ApiCredential.class).u(l(model)).g(databaseWrapper));
  }

  @Override
  public final void d(t3.g_2 databaseStatement,
      ApiCredential model) {
    // Only the key is bound, matching the single placeholder of the DELETE statement.
    databaseStatement.c(1, model.key);
  }

  @Override
  public final l_2 l(ApiCredential model) {
    l_2 clause = l_2.v();
    // Rows are identified by key alone.
    clause.s(KEY.b(model.key));
    return clause;
  }

  @Override
  public final String B() {
    return "CREATE TABLE IF NOT EXISTS `AppUuid`(`key` TEXT, `uuid` TEXT, PRIMARY KEY(`key`))";
  }

  @Override
  public final String L() {
    return "UPDATE `AppUuid` SET `key`=?,`uuid`=? WHERE `key`=?";
  }

  @Override
  public final String E() {
    return "DELETE FROM `AppUuid` WHERE `key`=?";
  }

  @Override
  public final String A() {
    return "INSERT INTO `AppUuid`(`key`,`uuid`) VALUES (?,?)";
  }

  @Override
  public final void o(t3.j_2 cursor,
      ApiCredential model) {
    model.key = cursor.p("key");
    model.uuid = cursor.p("uuid");
  }

  @Override
  public final ApiCredential r() {
    return new ApiCredential();
  }
}
