// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow, not served): init(FlowConfig) loads the
// generated holder (com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder, when the app has one) and the
// config's extra holders, and opens every database if asked; then it finds databases by name or by table, and a
// table's ModelAdapter and name.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FlowManager {
    static final String DEFAULT_DATABASE_HOLDER_CLASSNAME = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseHolder> loadedHolders = new LinkedHashMap<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        try {
            loadDatabaseHolder(Class.forName(DEFAULT_DATABASE_HOLDER_CLASSNAME).asSubclass(DatabaseHolder.class));
        } catch (ClassNotFoundException e) {
            // no generated holder: only the config's holders
        }
        for (Class<? extends DatabaseHolder> holderClass : flowConfig.databaseHolders()) {
            loadDatabaseHolder(holderClass);
        }
        if (flowConfig.openDatabasesOnInit()) {
            for (DatabaseHolder holder : loadedHolders.values()) {
                for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                    definition.getWritableDatabase();
                }
            }
        }
    }

    private static void loadDatabaseHolder(Class<? extends DatabaseHolder> holderClass) {
        if (loadedHolders.containsKey(holderClass)) {
            return;
        }
        try {
            loadedHolders.put(holderClass, holderClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create database holder " + holderClass.getName(), e);
        }
    }

    public static FlowConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init() was not called");
        }
        return config;
    }

    public static Context getContext() {
        return getConfig().getContext();
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        for (DatabaseHolder holder : loadedHolders.values()) {
            DatabaseDefinition definition = holder.getDatabase(databaseName);
            if (definition != null) {
                return definition;
            }
        }
        // Throws IllegalStateException here and in the lookups below, where DBFlow throws its own
        // InvalidDBConfiguration, so handlers written for the library's exception type will not
        // catch these.
        throw new IllegalStateException("Database " + databaseName + " was not found");
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        for (DatabaseHolder holder : loadedHolders.values()) {
            DatabaseDefinition definition = holder.getDatabaseForTable(table);
            if (definition != null) {
                return definition;
            }
        }
        throw new IllegalStateException("No database holds the table " + table.getName());
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
        if (adapter == null) {
            throw new IllegalStateException("No ModelAdapter for " + modelClass.getName());
        }
        return adapter;
    }

    /**
     * Finds only table ModelAdapters, unlike DBFlow, which also returns the adapters of model
     * views and query models here.
     */
    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> modelClass) {
        return getModelAdapter(modelClass);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }
}
