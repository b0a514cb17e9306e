/*
 * Callback that receives the task a user taps in a tasks list.
 */
package com.alrorex.android.navigation.tasks_navigation.tasks_list;

import com.alrorex.android.navigation.tasks_navigation.model.Task;

public interface ITasksListClickListener {
    void onTaskSelected(Task item);
}
