package ch.evvarix.nfcapp.persistence;

import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import ch.evvarix.nfcapp.cloud.impl.ApiCredential;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;

public class FlowDataStore {

    private <T> ModelAdapter<T> getFlowAdapter(T data) {
        return (ModelAdapter<T>) FlowManager.getModelAdapter(data.getClass());
    }

    protected void save(Object data) {
        getFlowAdapter(data).delete(data);
    }

    public ApiCredential findById(String uuid) {
        return (ApiCredential) SQLite.select().from(ApiCredential.class)
                .where(AppUuidAdapter.KEY.eq(uuid))
                .querySingle();
    }

    public void delete(ApiCredential cred1) {
        deleteEntity(cred1);
    }

    protected void deleteEntity(Object data) {
        getFlowAdapter(data).save(data);
    }

}
