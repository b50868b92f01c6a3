/*
 * Saves, queries and deletes cloud requests through DBFlow. If the logging settings allow it, each
 * deleted request is passed to the event logger first. Most lookups are scoped to a user: stored
 * users are matched on both email and id, and requests are filtered to those user ids. Request
 * types that shouldPersistType rejects are fetched by type alone, regardless of user. For the base
 * CloudRequest class, findRequests splits the wanted types into these two groups, runs one query
 * per group and merges the results by timestamp. Subclass queries use only the user-scoped path.
 */
package ch.evvarix.nfcapp.persistence

import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.ScanEventAdapter
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter
import com.google.common.collect.Lists
import com.raizlabs.android.dbflow.sql.language.SQLite as Sql
import app.device.config.CloudEventLoggingSettings

class CloudRequestStore(private val logEventHandler: CloudRequestEventLogger) : FlowDataStore() {
    /**
     * If logging is enabled, every stored request is logged and deleted. If it is disabled,
     * all stored requests are deleted.
     */
    fun deleteAllRequests(cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.getDefaultSettings()) {
        // With logging on, every row is loaded and handled one by one so that each can be logged.
        // Otherwise a single bulk DELETE removes all rows without logging them.
        if (cloudEventLoggingSettings.enabled) {
            Sql
                .select()
                .from(CloudRequest::class.java)
                .queryList().forEach { deleteRequestWithSettings(it, cloudEventLoggingSettings) }
        } else {
            Sql
                .delete()
                .from(CloudRequest::class.java)
                .execute()
        }
    }

    /**
     * This always uses the default logging settings.
     */
    fun deleteRequest(cloudRequest: CloudRequest) = deleteRequestWithSettings(cloudRequest)

    /**
     * The request is deleted whether or not logging is enabled.
     */
    fun deleteRequestWithSettings(cloudRequest: CloudRequest, cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.getDefaultSettings()) {
        if (cloudEventLoggingSettings.enabled) {
            logEventHandler.logRequest(cloudRequest, cloudEventLoggingSettings.context)
        }
        deleteEntity(cloudRequest)
    }

    fun <T : CloudRequest> getRequests(cloudUser: CloudUser?, clazz: Class<T>): List<T> {
        return findRequests(cloudUser, clazz)
    }

    fun <T : CloudRequest> findRequests(
        cloudUser: CloudUser?,
        clazz: Class<T>,
        requestType: CloudRequest.RequestType? = null
    ): List<T> {
        // A null requestType becomes a null list. For subclasses this means no type filter. For
        // the base class it means all enum values.
        val types = requestType?.let { listOf(it) }
        if (clazz != CloudRequest::class.java) {
            return queryForUser(cloudUser, clazz, types)
        }

        val inputTypes = types ?: CloudRequest.RequestType.values().toList()
        // Example: with no type given, EVENT_LOG_MESSAGE goes to transientTypes and the other
        // three types go to storedTypes.
        val (storedTypes, transientTypes) = inputTypes.partition(::shouldPersistType)

        // Requests are returned in chronological order.
        return (queryForUser<T>(cloudUser, clazz, storedTypes) + queryByTypes<T>(clazz, transientTypes))
            .sortedBy { it.timestamp }
    }

    fun saveRequest(cloudRequest: CloudRequest) {
        saveEntity(cloudRequest)
    }

    /**
     * This when is an exhaustive expression over the enum, so adding a RequestType will not
     * compile until the new type is classified here.
     */
    private fun shouldPersistType(type: CloudRequest.RequestType): Boolean = when (type) {
        CloudRequest.RequestType.EVENT_LOG_MESSAGE -> false
        CloudRequest.RequestType.DEVICE_DATA,
        CloudRequest.RequestType.GEN_REPORT,
        CloudRequest.RequestType.BROKERED_NETWORK_INFORMATION -> true
    }

    private fun <T : CloudRequest> queryByTypes(
        clazz: Class<T>,
        types: List<CloudRequest.RequestType>
    ): List<T> {
        // The query is skipped when no transient types were asked for. For example, a request for
        // only DEVICE_DATA leaves this list empty.
        if (types.isEmpty()) {
            return emptyList()
        }

        return Sql
            .select()
            .from(clazz)
            .where(ScanEventAdapter.typeProperty.`in`(types))
            .queryList()
    }

    private fun <T : CloudRequest> queryForUser(
        cloudUser: CloudUser?,
        clazz: Class<T>,
        types: List<CloudRequest.RequestType>?
    ): List<T> {
        // A null user or an explicit empty type list yields no rows. A null list means no type
        // filter at all.
        if (cloudUser == null || (types != null && types.isEmpty())) {
            return emptyList()
        }
        val users = Sql
            .select()
            .from(CloudUser::class.java)
            .where(CloudUserAdapter.emailProperty.eq(cloudUser.email))
            .and(CloudUserAdapter.idProperty.eq(cloudUser.id))
            .queryList()
        // These are the ids of every stored user matching both email and id. Requests are then
        // filtered to these ids and ordered by ascending timestamp.
        val userIds = Lists.transform(users) { it?.id }
        var query = Sql
            .select()
            .from(clazz)
            .where(ScanEventAdapter.userIdProperty.`in`(userIds))
        if (types != null) query = query.and(ScanEventAdapter.typeProperty.`in`(types))
        return query
            .orderBy(ScanEventAdapter.timestampProperty, true)
            .queryList()
    }
}
