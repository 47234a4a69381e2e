/*
 * Turns recent failed jobs from the task trail table into events on this collection's resources.
 * The query keeps failed, visible jobs newer than the cutoff and groups them by result object id.
 * Each group is matched to the resource whose "id" metric equals that id. Each job then becomes
 * one event from that resource type's "<type>_failed_job" definition, timestamped with the job's
 * last update.
 */
package com.garterel.microsoft.scvmmdb

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.result.ExUnoError
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.GenericCollectionResult
import com.garterel.jdbc.core.client.JdbcClient
import com.garterel.microsoft.scvmmdb.definitions.jdbcDefinition
import com.vmware.reprlib.repr
import mu.KotlinLogging
import java.time.Duration
import java.time.Instant
import java.util.Date

private val logger = KotlinLogging.logger("Event Creator")

const val ERROR_CODE_WIKI = "https://social.technet.microsoft.com/wiki/contents/articles/4906.system-center-2012-portal-virtual-machine-manager-vmm-error-codes.aspx"

/**
 * Builds the event definition name used for each resource type, e.g. "vm" gives "vm_failed_job".
 */
fun getFailedJobEventType(resourceType: String) = "${resourceType}_failed_job"

/**
 * Add any events that should be tracked to the resources of this collection result.
 * Resources whose type has no "<type>_failed_job" event definition are skipped and an error is logged.
 */
internal suspend fun GenericCollectionResult<ExUnoResource, ExUnoRelationship, ExUnoError>.addEvents(
    client: JdbcClient,
    jobEventCutoffDays: Int
) {
    // A cutoff of zero or fewer days turns job events off, so no query is run.
    if(jobEventCutoffDays < 1)
        return

    val failedJobRowByUuid = getFailedJobRowByResultObjectId(client, jobEventCutoffDays)

    // jobs are on a resource using its UUID which is a metric named "id".
    val resourcesByUuid = genericResources.associateBy {
        it.getMetric("id").stringValue
    }

    for ((uuid, failedJobs) in failedJobRowByUuid) {
        // Jobs whose object id matches no resource in this result are ignored.
        val resource = resourcesByUuid[uuid] ?: continue

        // A missing definition skips only this resource; the other resources still get their
        // events.
        val eventDefinition = try {
            jdbcDefinition
                .getEventDefinition(resource.type, getFailedJobEventType(resource.type))
        } catch (e: DefinitionNotFoundException) {
            logger.error("Unable to create event on resource ${resource.uniqueId.repr()} because event definition ${resource.type}_failed_job is not defined.")
            continue
        }
        val events = failedJobs.map {
            eventDefinition
                .toEvent(
                    "${nullSafeStringWithTrailingSpace(it.cmdletName)}${nullSafeStringWithTrailingSpace(it.description)}Job failure detected. See documentation for error code ${it.errorCode}."
                )
                .withTimestamp(Date(it.lastUpdated))
        }

        resource.addEvents(events)
    }
}

/**
 * Returns job rows grouped by object id, dropping rows that have no object id or no error code.
 */
@Throws(ExUnoException::class)
private suspend fun getFailedJobRowByResultObjectId(
    client: JdbcClient,
    jobEventCutoffDays: Int
): Map<String, List<JobFailedRowResult>> {
    val errorCodeKey = "error_code"
    val resultObjectIdKey = "result_object_id"
    val lastUpdatedKey = "last_updated"
    val cmdletNameKey = "cmdlet_name"
    val descriptionKey = "description"


    // Split into multiline variables to make query readable
    val calculateLastUpdate = "(CAST(DATEDIFF(SECOND,'1970-01-01', LastUpdatedDateTime) as BIGINT) + @offset)*1000"
    // The offset is the server's local-to-UTC difference in seconds, so last updates become UTC
    // epoch milliseconds and can be compared with the cutoff computed here. Grouping merges
    // repeated failures with the same object, code, cmdlet and description into one row carrying
    // the latest update.
    val query =
    """
            DECLARE @offset AS BIGINT = CAST(DATEDIFF(SECOND, GETDATE(), GETUTCDATE()) as BIGINT)
            SELECT
                ResultObjectID as $resultObjectIdKey,
                ErrorCode as $errorCodeKey,
                Max($calculateLastUpdate) as $lastUpdatedKey,
                CmdletName as $cmdletNameKey,
                Description as $descriptionKey
            -- we only want to return failed jobs that are visible. isVisible=0 means they are no longer active or are silenced in scvmm
            FROM tbl_TR_TaskTrail where TaskState = 'Failed' AND isVisible = 1 AND $calculateLastUpdate > ${Instant.now().minus(Duration.ofDays(jobEventCutoffDays.toLong())).toEpochMilli()}
            GROUP BY ResultObjectID, ErrorCode, CmdletName, Description
            """

    val result = client.runQuery(query)

    return result.mapNotNull { row ->
        val uuid = row.get(resultObjectIdKey)?.toString() ?: return@mapNotNull null
        // A row without an error code is logged and dropped, because the event message needs the
        // code.
        val errorCode = row.get(errorCodeKey)?.toString()?.toLong() ?: kotlin.run {
            logger.error("Detected a failed job without an ErrorCode referenced by object with uuid ${uuid.repr()}. Cannot process this as an event.")
            return@mapNotNull null
        }
        // A missing update time falls back to the time the row is read.
        val lastUpdated = row.get(lastUpdatedKey)?.toString()?.toLong() ?: Date().time

        JobFailedRowResult(
            errorCode,
            uuid,
            lastUpdated,
            row.get(cmdletNameKey)?.toString(),
            row.get(descriptionKey)?.toString()
        )
    }.groupBy {
        it.resultObjectId
    }
}

/**
 * Adds a trailing space so the message parts join into one sentence.
 */
private fun nullSafeStringWithTrailingSpace(value: String?) = if(value == null) "" else "$value "

private data class JobFailedRowResult(
    val errorCode: Long,
    val resultObjectId: String,
    val lastUpdated: Long,
    val cmdletName: String?,
    val description: String?
)
