/*
 * Holds task execution results keyed by string id next to an ordered list of pending task ids,
 * both starting empty.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.deviceapi.v2.to.TaskExecutionResultV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskResultCache {

    private Map<String, TaskExecutionResultV2> taskResults = new HashMap<>();

    private final List<String> pendingTaskIds = new ArrayList<>();
}
