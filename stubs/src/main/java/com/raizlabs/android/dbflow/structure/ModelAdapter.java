// Stand-in for DBFlow's ModelAdapter (com.raizlabs.android.dbflow, not served): the generated-style adapter of one
// table. The subclass gives the table's queries (creation, insert, update, delete), its binders and its loader;
// save and delete run them on the table's database through the adapter's ModelSaver.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<TModel> {
    private final DatabaseDefinition databaseDefinition;
    private ModelSaver<TModel> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public abstract Class<TModel> getModelClass();

    /** The table's name, quoted (`Name`). */
    public abstract String getTableName();

    public abstract TModel newInstance();

    public abstract void loadFromCursor(FlowCursor cursor, TModel model);

    public abstract boolean exists(TModel model, DatabaseWrapper databaseWrapper);

    public abstract OperatorGroup getPrimaryConditionClause(TModel model);

    public abstract String getCreationQuery();

    /** INSERT of every column. */
    public abstract String getCompiledStatementQuery();

    /** The INSERT that save uses; a table with an autoincrement key leaves that key out. */
    public String getInsertStatementQuery() {
        return getCompiledStatementQuery();
    }

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    /** Binds the inserted columns at start + 1, start + 2, ... */
    public abstract void bindToInsertValues(DatabaseStatement statement, TModel model, int start);

    /** Binds the insert statement's values. */
    public void bindToInsertStatement(DatabaseStatement statement, TModel model) {
        bindToInsertValues(statement, model, 0);
    }

    /** Binds the compiled statement's values (every column). */
    public void bindToStatement(DatabaseStatement statement, TModel model) {
        bindToInsertValues(statement, model, 0);
    }

    public abstract void bindToUpdateStatement(DatabaseStatement statement, TModel model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, TModel model);

    /** The autoincrement key's value; only tables with one have it. */
    public Number getAutoIncrementingId(TModel model) {
        throw new UnsupportedOperationException(getModelClass().getName() + " has no autoincrement key");
    }

    public void updateAutoIncrement(TModel model, Number id) {
    }

    public ModelSaver<TModel> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    public ModelSaver<TModel> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    public boolean save(TModel model) {
        return getModelSaver().save(model, databaseDefinition.getWritableDatabase());
    }

    public boolean delete(TModel model) {
        return getModelSaver().delete(model, databaseDefinition.getWritableDatabase());
    }
}
