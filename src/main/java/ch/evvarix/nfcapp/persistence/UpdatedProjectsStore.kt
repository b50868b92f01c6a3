/*
 * Tracks which project ids are marked as updated, backed by a JSON file supplied by
 * ProjectFileStore. The set is read from the file on first access and then kept in memory. Any
 * mark or unmark that actually changes the set rewrites the whole file. deleteStorage removes only
 * the file and leaves an already loaded set unchanged.
 */
package ch.evvarix.nfcapp.persistence

import ch.ergon.android.util.Logger2.LogTag as Logger
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class UpdatedProjectsStore(fileStorage: ProjectFileStore, private val objectMapper: ObjectMapper) {
    /**
     * This constructor supplies a mapper with indented output, omitted nulls and ignored unknown
     * properties.
     */
    constructor(fileStorage: ProjectFileStore) : this(fileStorage, ObjectMapper().apply {
        configure(SerializationFeature.INDENT_OUTPUT, true)
        disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        setSerializationInclusion(JsonInclude.Include.NON_NULL)
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    })

    private val storageFile: File = fileStorage.updatedProjectsFile
    /**
     * A missing file or any read error falls back to an empty set, so callers never see a load
     * failure. The ids keep their insertion order.
     */
    private val updatedProjectIds: LinkedHashSet<String> by lazy {
        try {
            objectMapper.readValue(storageFile, ProjectIdSetTypeRef())
        } catch (e: FileNotFoundException) {
            logger.info("File with list of updated projects does not exist. Initializing with empty set.")
            linkedSetOf()
        } catch (e: IOException) {
            logger.error("Failed to load list with ids of updated projects: ", e)
            linkedSetOf()
        }
    }

    private fun getUpdatedProjectIds(): MutableSet<String> = updatedProjectIds

    /**
     * Write errors are logged and swallowed, so after a failed write the in-memory set can differ
     * from the file.
     */
    private fun persist(): Unit = updatedProjectIds.also { logger.info("Updated projects: %s", it) }.let {
        try {
            objectMapper.writeValue(storageFile, it)
        } catch (e: IOException) {
            logger.error("Failed to persist list of updated projects: {}", e)
        }
    }

    fun markUpdated(projectId: String) {
        // add returns false for an id that is already present, so a duplicate causes no file
        // write.
        if (getUpdatedProjectIds().add(projectId)) {
            persist()
        }
    }

    fun markAllUpdated(projectIds: Collection<String>) {
        // The whole batch needs only one write, and none at all if every id was already marked.
        if (getUpdatedProjectIds().addAll(projectIds)) {
            persist()
        }
    }

    fun isUpdated(projectId: String): Boolean {
        return getUpdatedProjectIds().contains(projectId)
    }

    fun deleteStorage(): Boolean = when {
        // A file that does not exist counts as successfully deleted.
        !storageFile.exists() -> true
        storageFile.delete() -> true
        else -> {
            logger.error("Could not delete file with list of updated projects")
            false
        }
    }

    fun unmarkUpdated(projectId: String) {
        // Removing an id that is not present changes nothing, so no write happens.
        if (getUpdatedProjectIds().remove(projectId)) {
            persist()
        }
    }

    companion object {
        private val logger = Logger(UpdatedProjectsStore::class.java)
    }
}
