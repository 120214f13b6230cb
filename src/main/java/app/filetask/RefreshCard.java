/*
 * Runs every registered refresh task on the lock screen executor each time the card manager
 * resumes; the other lifecycle steps do nothing.
 */
package app.filetask;

import com.lemon.sweetcandy.MakingManager;
import com.lemon.sweetcandy.MakingManager.RefreshTask;

import java.util.List;

public class RefreshCard extends LifecycleCard {

    @Override
    public void onAttach() {
    }

    @Override
    public void onResume() {
        LockScreenExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                List<RefreshTask> taskList = MakingManager.getInstance(context).getRefreshTasks();
                // The size is read once, so tasks added during the loop are not run in this pass.
                int size = taskList.size();
                for (int i = 0; i < size; i++) {
                    taskList.get(i).refresh();
                }
            }
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDetach() {
    }
}
