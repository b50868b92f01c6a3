/*
 * Reports whether a user is signed in to the cloud. execute asks the connector factory's user
 * connector and maps its boolean answer onto LoginState: LOGGED_IN for true and NOT_LOGGED_IN for
 * false.
 */
package app.device.session;

import android.content.Context;

import correlation.CorrelationId;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.LoginState;

import app.task.AbstractTask;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public class LoginStatusTask extends AbstractTask<Context, LoginState> {

    private final CloudConnectorFactory connectorFactory;

    public LoginStatusTask(CloudConnectorFactory connectorFactory, ListeningExecutorService executorService, Executor resultExecutor, Executor errorExecutor) {
        super(true, executorService, resultExecutor, errorExecutor);
        this.connectorFactory = connectorFactory;
    }

    @Override
    protected LoginState execute(Context ctx) {
        // A fresh correlation id is created for every check rather than taken from the input.
        return connectorFactory.getUserConnector().isLoggedIn(new CorrelationId())
                ? LoginState.LOGGED_IN
                : LoginState.NOT_LOGGED_IN;
    }
}
