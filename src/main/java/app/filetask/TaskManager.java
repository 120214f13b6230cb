package app.filetask;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks of this run (FileTask, CloudTask), kept after they finish: the rows of the
 * task:// list.
 */
public class TaskManager {
   private static final TaskManager instance = new TaskManager();
   private final List<Task> tasks = new ArrayList<Task>();

   public static TaskManager getInstance() {
      return instance;
   }

   public synchronized void add(Task task) {
      tasks.add(task);
   }

   // Cleared rows leave the list (TaskCleaner).
   public synchronized void remove(Task task) {
      tasks.remove(task);
   }

   // A copy, so the list can be walked while tasks are added.
   public synchronized List<Task> getTasks() {
      return new ArrayList<Task>(tasks);
   }
}
