package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.List;

/**
 * The tasks queued for a device.
 */
public class TaskListV2 {

    private List<TaskV2> tasks;

    public List<TaskV2> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskV2> tasks) {
        this.tasks = tasks;
    }
}
