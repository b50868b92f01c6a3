/*
 * Reads and updates stored cloud users through DBFlow. The user with the most recent last-login
 * time is treated as the current one.
 */
package ch.evvarix.nfcapp.persistence

import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter
import com.raizlabs.android.dbflow.sql.language.SQLite as Sql

class UserStore : FlowDataStore() {
    fun getAllUsers(): List<CloudUser> = Sql
        .select()
        .from(CloudUser::class.java)
        .queryList()

    /**
     * The query runs on every access. With descending lastLogin order the newest login wins, and
     * an empty table gives null.
     */
    val currentUser: CloudUser? get() = Sql
        .select()
        .from(CloudUser::class.java)
        .orderBy(CloudUserAdapter.lastLoginProperty, false)
        .querySingle()

    fun hasTechnicalUser(): Boolean = currentUser.isTechnicalUser()

    /**
     * Sets the access and refresh tokens to null on every stored user, but deletes no rows.
     */
    fun clearUsers() {
        Sql
            .update(CloudUser::class.java)
            .set(CloudUserAdapter.accessTokenProperty.eq(null))
            .execute()
        Sql
            .update(CloudUser::class.java)
            .set(CloudUserAdapter.refreshTokenProperty.eq(null))
            .execute()
    }

    /**
     * Tokens of all users are cleared before the given user is saved.
     */
    fun replaceUser(cloudUser: CloudUser) {
        clearUsers()
        saveEntity(cloudUser)
    }

    companion object {
        /**
         * A user whose id is "default" counts as technical. A null user, a null id or that id does
         * not count as a real user.
         */
        fun CloudUser?.isRealUser(): Boolean =
            this?.id != null && this?.id != "default"

        fun CloudUser?.isTechnicalUser(): Boolean =
            this?.id == "default"
    }
}
