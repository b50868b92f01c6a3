package ch.evvarix.nfcapp.persistence;

import com.raizlabs.android.dbflow.config.FlowManager;

import m3.o_2;
import s3.f_2;

import ch.evvarix.nfcapp.cloud.impl.ApiCredential;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;

public class FlowDataStore {

    private <T> f_2<T> getFlowAdapter(T data) {
        return (f_2<T>) FlowManager.g(data.getClass());
    }

    protected void save(Object data) {
        getFlowAdapter(data).w(data);
    }

    public ApiCredential findById(String uuid) {
        return (ApiCredential) o_2.b().b(ApiCredential.class)
                .u(AppUuidAdapter.KEY.b(uuid))
                .q();
    }

    public void delete(ApiCredential cred1) {
        deleteEntity(cred1);
    }

    protected void deleteEntity(Object data) {
        getFlowAdapter(data).N(data);
    }

}
