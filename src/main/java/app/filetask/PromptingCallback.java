/*
 * For each entry, sends message code 3 with the entry name to the handler, then blocks the calling
 * thread until a reply is recorded through setAnswer. With auto-confirm enabled it skips asking
 * and returns the stored answer.
 */
package app.filetask;

public class PromptingCallback extends ProgressReporter implements ArchiveCallback {

	private boolean autoConfirm = false;
	private boolean answer = false;
	private boolean replied = false;
	private String archivePath;

	public PromptingCallback(ProgressHandler handler, String path) {
		super(handler);
		archivePath = path;
	}

	@Override
	public String getName() {
		return null;
	}
	
	public void setAutoConfirm(boolean enabled) {
		autoConfirm = enabled;
	}
	
	@Override
	public boolean accepts(String entry) {
		if(!autoConfirm){
			synchronized(this){
				// Cleared before the message goes out, so a reply that arrives before the wait
				// begins is still seen.
				replied = false;
			}
			handler.sendMessage(handler.obtainMessage(3, entry));
			
			try {
				synchronized(this){
					while(!replied){
						this.wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				// An interrupt rejects the entry and restores the thread's interrupt flag.
				return false;
			}
		}
		// With autoConfirm set, the last stored answer is returned without a reply.
		return answer;
	}
	
	public synchronized void setAnswer(boolean accepted) {
		answer = accepted;
		replied = true;
	}

	@Override
	public String getPath() {
		// The slash is appended once and kept in the field, so later calls return the same string.
		if (!archivePath.endsWith("/")) {
			archivePath += "/";
		}
		return archivePath;
	}

	@Override
	public int[] getSelection() {
		return null;
	}
}
