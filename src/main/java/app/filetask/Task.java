/*
 * Runs a unit of background work with a status, a pause gate, listeners and a JSON record of its
 * fields. start runs runTask either on the caller's thread or through TaskExecutor. runTask resets
 * the result, pushes the task on its thread's stack, calls canRun as the body and records status 4
 * or 5. It then pops the stack and tells the completion listeners. Inside the body,
 * requestDecision, pauseAndWait and resumeAfterDecision block the worker on a ConditionVariable,
 * which resume, release or onDecisionMade open. Static maps track tasks by id and by thread, and
 * IdleListeners fire when no thread has a task left on its stack.
 */
package app.filetask;

import android.os.ConditionVariable;

import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.WakeLocks;

import app.filetask.DecisionListener.BaseDecision;
import app.filetask.TaskListener.TaskInfo;
import app.filetask.TaskResult.ErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {

	/**
	 * Keyed by thread id. Nested synchronous tasks stack up on one thread, and an empty map means
	 * no task is running anywhere.
	 */
	private static HashMap<Long, Stack<Task>> stacks = new HashMap<Long, Stack<Task>>();
	private static ArrayList<IdleListener> globalListeners = new ArrayList<IdleListener>();
	/**
	 * A task is added here on construction and on each run, and removed when runTask ends.
	 */
	private static Map<Long, Task> tasksById=Collections.synchronizedMap(new HashMap<Long, Task>()); 
	private static long lastId = 0;
	
	/**
	 * True while requestDecision is in progress; a synchronous parent is flagged as well.
	 */
	public boolean deciding;	
	/**
	 * Set by handleEvent from the answered decision's cancellable flag. While it is true,
	 * requestDecision does not ask the listener at all.
	 */
	public boolean pending;	
	
	private long id;
	
	protected int type = 0;
	
	public TaskInfo stats = new TaskInfo();
	public int errorCode = -1;
	
	private String description;
	private boolean finished=false;
	
	private Task parent;
	/**
	 * Each wait is block followed by close, so one open releases one wait and the gate is shut
	 * again for the next.
	 */
	private ConditionVariable gate = new ConditionVariable();
	private List<OperationListener> statusListeners = new ArrayList<OperationListener>(); 
	private List<CompletionListener> completionListeners = new ArrayList<CompletionListener>();
	// 1 idle, 2 running, 3 paused, 4 succeeded, 5 ended without success
	private Integer status = new Integer(1);
	private final Object statusLock = new Object();
	private final Object decisionLock = new Object();
	private final Object stateLock = new Object();
	// 1 normal, 3 pause requested, 5 result decided
	private Integer state = new Integer(1);
	private JSONObject json = new JSONObject();
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private DecisionListener decisionListener = null;

	protected long startTime = -1;
	protected long endTime = -1;
	private boolean detached = false;
	private int priority = 5;
	private TaskResult result = new TaskResult();
	protected boolean visible = true;
	protected boolean silent = false;
	protected boolean autoStart = true;
	protected boolean restartable = false;
	private boolean async;
	/**
	 * Holds one instance per decision class for this task, reused across requests, so answers and
	 * fields carry over from earlier requests.
	 */
	HashMap<Class<? extends DecisionListener.BaseDecision>, BaseDecision> decisions = new HashMap<Class<? extends DecisionListener.BaseDecision>, BaseDecision>();
	
	public static void addGlobalListener(IdleListener listener){
		synchronized(globalListeners){
			if(!globalListeners.contains(listener)){
				globalListeners.add(listener);
			}
		}
	}
	
	/**
	 * Looks only at the top task of each thread's stack.
	 */
	public static boolean hasRunningTask(Class type){
		synchronized(stacks){
			Iterator<Stack<Task>> iterator = stacks.values().iterator();
			while(iterator.hasNext()){
				Stack<Task> stack = iterator.next();
				if(!stack.isEmpty() && type.isInstance(stack.peek())){
					return true;
				}
			}
		}
		return false;
	}
	
	private static void pushTask(Task task){
		synchronized(stacks){
			long tid = Thread.currentThread().getId();
			Stack<Task> stack = stacks.get(tid);
			if(stack == null) {
				stack = new Stack<Task>();
				Task.stacks.put(tid, stack);
			}
			stack.push(task);
		}
	}
	
	/**
	 * A thread's stack is dropped once it empties. When this pop leaves no stacks at all, each
	 * idle listener is called on a copy, still inside the stacks lock.
	 */
	private static Task popTask(){
		synchronized(stacks){
			long tid = Thread.currentThread().getId();
			if(!stacks.containsKey(tid)) {
				return null;
			}
			Stack<Task> stack = stacks.get(tid);
			Task ret = null;
			if(stack.size() != 0) {
				ret = stack.pop();
			}
			if(stack.size() == 0) {
				stacks.remove(tid);
			}
			if(stacks.size() == 0 && globalListeners.size() > 0){
				ArrayList<IdleListener> copy;
				synchronized(globalListeners){
					copy = new ArrayList<IdleListener>(globalListeners);
				}
				for(IdleListener listener : copy){
					listener.onIdle();
				}
			}
			return ret;
		}
	}
	
	public static boolean isIdle(){
		if(Task.stacks.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null once the top task has been marked finished through setFinished.
	 */
	public static Task currentTask(){
		synchronized(stacks){
			long tid = Thread.currentThread().getId();
			Stack<Task> stack = stacks.get(tid);
			if(stack != null && stack.size() > 0){
				Task task = stack.peek();
				if(!task.isFinished()){
					return task;
				}
			}
		}
		return null;
	}
	
	public Task(){
		// Ids follow the clock but stay unique within the process.
		id = nextId();
		visible = true;
		silent = false;
		autoStart = true;
		restartable = false;
		pending=false;
		deciding=false;
		tasksById.put(id, this);
	}
	
	/**
	 * Example: two calls within millisecond 1000 give 1000 and 1001; a third call at clock 1001
	 * gives 1002.
	 */
	private static synchronized long nextId(){
		long now = System.currentTimeMillis();
		lastId = now > lastId ? now : lastId + 1;
		return lastId;
	}
	
	public static Task findById(long tid){
		return tasksById.get(tid);
	}
	
	/**
	 * Keys missing from the JSON fall back to their defaults, such as -1 for the times. The stored
	 * status is applied through setStatus, which also writes it back into the record.
	 */
	public Task(JSONObject json){
		this();
		this.json = json;
		// A stored task_id replaces the generated id, also as the key in tasksById.
		tasksById.remove(id);
		id = json.optLong("task_id", id);
		tasksById.put(id, this);
		this.type = json.optInt("task_type");
		this.restartable = json.optBoolean("restartable");
		this.description = json.optString("task_desc");
		this.startTime = json.optLong("start_time", -1);
		this.endTime = json.optLong("end_time", -1);
		this.setStatus(json.optInt("status"));
	}
	
	public boolean isAutoStart(){
		return autoStart;
	}
	
	/**
	 * Calls are ignored unless the task is idle, succeeded or ended. An async start of a task
	 * whose result code is already 1 skips the body and only tells the completion listeners that
	 * it finished.
	 */
	public void start(boolean async){
		int state = getStatus();
		if(state != 1 && state != 5 && state != 4) {
			return;
		}
		detached = false;
		this.async = async;
		if(async){
			TaskExecutor.execute(new Runnable(){
				@Override
				public void run() {
					if(result.status != 1){
						runTask();
					}else{
						synchronized(completionListeners){
							for(CompletionListener listener : completionListeners){
								try{
									listener.onFinished(Task.this, true);
								}
								catch(Exception e){}
							}
							completionListeners.clear();
						}
					}
				}
			});
		}else{
			runTask();
		}
	}
	
	public void restart(){start(true); }
	
	/**
	 * If the body throws an exception, the result becomes 10000 with an ErrorInfo; an
	 * OutOfMemoryError gives 5. A false return with no result code also gets 10000. Listeners are
	 * cleared at the end so later dispatches reach no one.
	 */
	protected void runTask(){
		resetState();
		pushTask(this);
		if(!tasksById.containsKey(id)){
			tasksById.put(id, this);
		}
		setStatus(2);
		boolean run = false;
		if(usesWakeLock()){
			WakeLocks.acquire();
		}
		try{
			run = canRun();
		}
		catch(Exception e){
			e.printStackTrace();
			Task.this.setResult(10000, new ErrorInfo(e.toString(), e));
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
			Task.this.setResult(5, new ErrorInfo(e.toString(), e));
		}
		if(usesWakeLock()){
			WakeLocks.release();
		}
		// The final status is set before the pop, so status listeners hear it while the task is
		// still current on its thread.
		setStatus(run? 4 : 5);
		if(!run && result.status == 0){
			setResult(10000, null);
		}
		tasksById.remove(id);
		popTask();
		listeners.clear();
		synchronized(statusListeners){
			statusListeners.clear();
		}
		decisionListener = null;
		try {
			afterRun();
		}
		catch(Exception e){
			synchronized(completionListeners){
				for(CompletionListener listener : completionListeners){
					try{
						listener.onFinished(Task.this, false);
					}
					catch(Exception t){
					}
				}
				completionListeners.clear();
			}
			// The finally block then finds the list empty, so each completion listener is told
			// once, with false.
			return;
		}
		finally {
			synchronized(completionListeners){
				for(CompletionListener listener : completionListeners){
					try{
						listener.onFinished(Task.this, true);
					}
					catch(Exception t){
					}
				}
				completionListeners.clear();
			}
		}
	}
	
	/**
	 * The task's body. Returning false ends it with status 5.
	 */
	public boolean canRun(){
		return true;
	}
	
	public void setFinished(boolean f){
		finished=f;
	}
	
	protected boolean usesWakeLock(){
		return true;
	}
	
	protected void afterRun(){}
	
	private void setState(int state){
		synchronized(stateLock){
			this.state = state;
		}
	}
	
	public List<TaskListener> getListeners(){
		return listeners;
	}
	
	public DecisionListener getDecisionListener(){
		return decisionListener;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends BaseDecision> T getDecision(Class<T> clazz) {
		BaseDecision decision = decisions.get(clazz);
		if(decision == null){
			try {
				decision = clazz.newInstance();
				decisions.put(clazz, decision);
			}
			catch(Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		return (T) decision;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends BaseDecision> T requestDecision(Class<T> clazz, Object... args){
		if(decisionListener == null){
			throw new IllegalStateException("DecisionListener not set!");
		}else{
			deciding = true;
			if(parent != null && !async) {
				parent.deciding = true;
			}
			BaseDecision ret = getDecision(clazz);
			if(args != null) {
				ret.setArgs(args);
			}
			if(!ret.answered || (!ret.cancellable && !detached)){
				ret.answered = false;
				if(!pending) {
					decisionListener.onDecision(Task.this, ret);
					boolean wait;
					// handleEvent sets answered under the same lock. An answer therefore lands
					// either before this check, so there is no wait, or after status 3, when its
					// resume opens the gate.
					synchronized(decisionLock){
						wait = !ret.answered && getStatus() == 2;
						if(wait) {
							setStatus(3);
						}
					}
					if(wait) {
						gate.block();
						gate.close();
						setStatus(2);
					}
				}
			}
			deciding = false;
			if(!async && parent != null) {
				parent.deciding = false;
			}
			return (T)ret;
		}
	}
	
	protected boolean hasListeners(){
		if(listeners.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * The listener is added only once; adding it again does nothing.
	 */
	public void addListener(TaskListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
		// A listener that also answers questions (the activity's) is asked unless one is set.
		if(decisionListener == null && listener instanceof DecisionListener){
			decisionListener = (DecisionListener) listener;
		}
	}
	
	public void addCompletionListener(CompletionListener listener){
		synchronized(completionListeners){
			if(!completionListeners.contains(listener)){
				completionListeners.add(listener);
			}
		}
	}
	
	public void addListeners(List<TaskListener> listeners){
		for(int i = 0; i < listeners.size(); i++){
			addListener(listeners.get(i));
		}
	}
	
	public void removeListener(TaskListener listener){
		listeners.remove(listener);
	}
	
	public void setDecisionListener(DecisionListener listener){
		this.decisionListener = listener;
	}
	
	public void removeStatusListener(OperationListener listener){
		synchronized(statusListeners){
			statusListeners.remove(listener);
		}
	}
	
	public void addStatusListener(OperationListener listener){
		synchronized(statusListeners){
			if(!statusListeners.contains(listener)){
				statusListeners.add(listener);
			}
		}
	}
	
	/**
	 * Listeners are called on a copy taken under the lock, so they may add or remove listeners
	 * while being notified.
	 */
	private void notifyStatusChanged(int oldStatus, int newStatus){
		putField("status", newStatus);
		List<OperationListener> list = new LinkedList<OperationListener>();
		synchronized(statusListeners){
			list.addAll(statusListeners);
		}
		for(int i = 0; i < list.size(); i++){
			list.get(i).onStatusChanged(this, oldStatus, newStatus);
		}
		list.clear();
	}
	
	public void putField(String key, Object val){
		synchronized(this){
			try{
				json.put(key, val);
			}
			catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject getJson(){
		synchronized(this){
			return json;
		}
	}
	
	public int getStatus(){
		// a detached task that is still running is reported as ended
		if(detached && status == 2){
			return 5;
		}
		synchronized(statusLock){
			return status;
		}
	}
	
	/**
	 * Setting the current value returns without any notice. A synchronous child passes running and
	 * paused on to its parent, so the parent shows paused while the child waits. A detached task
	 * notifies no one.
	 */
	public void setStatus(int status){
		int oldStatus;
		synchronized(statusLock){
			oldStatus = this.status;
			if(status == this.status) {
				return;
			}
			this.status = status;
			if(parent != null && !async && (this.status == 3 || this.status == 2)){
				parent.setStatus(this.status);
			}
		}
		if(!detached){
			notifyStatusChanged(oldStatus, this.status);
		}
	}
	
	/**
	 * Any exception from a listener is swallowed, and the listeners after it miss this update.
	 */
	public void dispatchInfo(TaskInfo stats) {
		try{
			if(!detached){
					for(int i = 0; i < listeners.size(); i++){
						listeners.get(i).onTaskUpdate(this, stats);
					}
			}
		}
		catch(Exception t){
		}
	}

	public void dispatchEvent(int code, Object... args) {
		handleEvent(code, args);
	}
	
	/**
	 * Code 5 means a decision was answered, and args[0] must be that BaseDecision. All other codes
	 * are ignored.
	 */
	public void handleEvent(int code, Object... args){
		switch(code){
		case 5:
			BaseDecision decision = (BaseDecision) args[0];
			synchronized(decisionLock){
				decision.answered = true;
			}
			pending = decision.cancellable;
			resume();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Ignored once the task has succeeded or ended, or when it is detached. A paused worker is
	 * released and finds state 5 in resumeAfterDecision. A running task is instead detached and
	 * reported as ended at once, so later updates are not sent.
	 */
	public void onDecisionMade(int resultCode, Object value){
		if(!detached){
			int status = getStatus();
			if(status == 5 || status == 4) {
				return;
			}
			setState(5);
			setResult(resultCode, value);
			if(status == 3) {
				gate.open();
			}else{
				restartable = false;
				detached = true;
				notifyStatusChanged(status, 5);
			}
		}
	}

	public long getId() {
		return id;
	}
	
	/**
	 * Returns true when the body should stop because a result was decided, and turns any code
	 * other than 12 into 1. Example: onDecisionMade(7, v) leaves (1, v), while 12 stays 12. A
	 * pending pause request blocks here until released.
	 */
	public boolean resumeAfterDecision(){
		boolean ret = false;
		int status = getStatus();
		synchronized(stateLock){
			switch(state){
			case 5:
				TaskResult result = getResult();
				int code = (result == null || result.status != 12)? 1 : 12;
				setResult(code, result == null? null : result.value);
				return true;
			case 3:
				if(status == 2) {
					ret = true;
					setStatus(3);
				}
				break;
			}
		}
		if(ret && this.status == 3){
			gate.block();
			gate.close();
			setStatus(2);
			synchronized(stateLock){
				// Resumed without a decision means carry on. A decision made during the pause
				// is kept as in the decided case above.
				if(state != 5){
					return false;
				}else{
					TaskResult decided = getResult();
					setResult((decided == null || decided.status != 12)? 1 : 12, decided == null? null : decided.value);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Only flags the request; the worker pauses at its next resumeAfterDecision call.
	 */
	public void requestPause(){
		if(getStatus() != 2){
			return;
		}
		setState(3);
	}
	
	/**
	 * Opens the gate without touching state, so the released worker acts on whatever state already
	 * holds.
	 */
	public void release(){
		gate.open();
	}
	
	/**
	 * State goes back to 1, so a worker blocked in resumeAfterDecision returns false and carries
	 * on.
	 */
	public void resume(){
		if(getStatus() != 3){
			return;
		}
		setState(1);
		gate.open();
	}
	
	public void pauseAndWait(){
		if(getStatus() != 2){
			return;
		}
		setStatus(3);
		gate.block();
		gate.close();
		setStatus(2);
	}
	
	public void setDescription(String desc){
		this.description=desc;
		this.putField("task_desc",desc);
	}
	public boolean isFinished(){
		return finished;
	};
	
	public String getDescription(){
		return description;
	};
	
	public void setParent(Task parent){
		this.parent = parent;
	}
	
	public void complete(){
		succeed(null);
	};
	
	/**
	 * Ends the task with result code 1 through onDecisionMade.
	 */
	public void succeed(Object value){
		onDecisionMade(1, value);
	}
	
	public TaskResult getResult(){
		return result;
	}

	public void setResult(int code, Object value){
		result.status = code;
		this.result.value = value;
	}
	
	/**
	 * Fields are written directly, bypassing setStatus, so no status listener hears the reset.
	 */
	public void resetState(){
		state = 1;
		status = 1;
		stats.progress = 0;
		setResult(0, null);
	}
	
	public long getStartTime(){
		return startTime;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isSilent() {
		return silent;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
}
