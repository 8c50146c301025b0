/*
 * Process-wide list of tasks, held by a lazily created singleton. Callers fill it with addTask and
 * later run the tasks in insertion order with executeTasks. Running does not remove tasks, so
 * unless clearTasks is called they run again on the next executeTasks.
 */
package com.norrovan.csp.customer.task;

import java.util.ArrayList;
import java.util.List;

public class LoginSuccessTaskManager {

    private List<Task> tasks;
    
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder  
    {  
        static final LoginSuccessTaskManager INSTANCE = new LoginSuccessTaskManager();  
    }  

    public static LoginSuccessTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The list is created on the first add, so before any add, executeTasks and clearTasks do
     * nothing. The same task may be added more than once.
     */
    public void addTask(Task task)
    {
        if (tasks == null)
        {
            tasks = new ArrayList<Task>();
        }
        tasks.add(task);
    }

    public void executeTasks(){
        if (tasks != null)
        {
            for (Task task : tasks) {
                // An exception from one task is printed, and the loop goes on with the next task.
                try {
                    task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearTasks()
    {
        if (tasks != null)
        {
            tasks.clear();
        }
    }

}
