/*
 * Thin persistence helper over DBFlow. save and delete look up the model adapter by the object's
 * runtime class, and findById queries ApiCredential rows by the AppUuidAdapter.KEY column.
 */
package ch.evvarix.nfcapp.persistence;

import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import ch.evvarix.nfcapp.cloud.impl.ApiCredential;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;

public class FlowDataStore {

    private <T> ModelAdapter<T> getFlowAdapter(T data) {
        // The unchecked cast relies on FlowManager returning the adapter registered for that exact
        // runtime class.
        return (ModelAdapter<T>) FlowManager.getModelAdapter(data.getClass());
    }

    protected void deleteEntity(Object data) {
        getFlowAdapter(data).delete(data);
    }

    public ApiCredential findById(String uuid) {
        // querySingle yields null when no row matches.
        return SQLite.select().from(ApiCredential.class)
                .where(AppUuidAdapter.KEY.eq(uuid))
                .querySingle();
    }

    public void save(ApiCredential credential) {
        saveEntity(credential);
    }

    protected void saveEntity(Object data) {
        getFlowAdapter(data).save(data);
    }

}
