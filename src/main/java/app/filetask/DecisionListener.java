/*
 * Carries questions from a running Task to whoever answers them, and carries the answers back.
 * Task.requestDecision gets one decision object of the requested class, fills it with positional
 * arguments through setArgs and passes it to onDecision. The answer is written into the object's
 * fields and reported back through Task.dispatchEvent with code 5. Each subclass sets its own
 * requestCode, and some also set mode, so a receiver can tell the kinds apart. setArgs skips a
 * missing position or an argument of the wrong type, so the field keeps its earlier value.
 */
package app.filetask;

import android.net.Uri;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FsEntry;

public interface DecisionListener {
	
	/**
	 * Task.requestDecision calls this on the task's own thread. If answered is still false when
	 * this returns, a running task blocks until the answer arrives through Task.dispatchEvent with
	 * code 5.
	 */
	public void onDecision(Task task, BaseDecision req);
	
	/**
	 * Task sets answered when an answer arrives. A decision with cancellable false is asked again
	 * on every request, even after it has been answered, unless the task is detached.
	 */
	public class BaseDecision {
		public int mode;
		public int requestCode = 0;
		public boolean answered = false;
		public boolean cancellable = true;
		/**
		 * The base type takes no arguments and ignores any that are passed.
		 */
		public void setArgs(Object... args){
			
		}
	}
	
	public class OverwriteDecision extends BaseDecision{
		public FsEntry source, target;
		public String name;
		public boolean overwrite = false;
		public OverwriteDecision(){
			mode = 1;
			requestCode = 1;
		}
		
		@Override
		public void setArgs(Object... args) {
			// Arguments go by position: name, overwrite flag, source, target. Source and target
			// are read only when all four are present, so setArgs("a", true, src) leaves source
			// unchanged.
			if(args != null && args.length > 0){
				if(args[0] instanceof String){
					name = (String) args[0];
				}
				if(args.length > 1 && args[1] != null && args[1] instanceof Boolean){
					overwrite = (Boolean)args[1];
				}
				if(args.length > 3){
					if(args[2] instanceof FsEntry){
						source = (FsEntry)args[2];
					}
					if(args[3] instanceof FsEntry){
						target = (FsEntry) args[3];
					}
				}
			}
		}
	}
	
	public class FileDecision extends BaseDecision {
		public FsEntry file;
		public FileDecision(){
			mode = 3;
			requestCode=6;
		}
		
		@Override
		public void setArgs(Object... args){
			if(args != null && args.length > 0 && args[0] instanceof FsEntry){
				this.file = (FsEntry) args[0];
			}
		}
	}
	
	public class CheckDecision extends BaseDecision {
		public String name = null;
		public boolean confirmed = false;
		public CheckDecision(){
			requestCode=7;
		}
		public String label;
		@Override
		public void setArgs(Object... args){
			// With fewer than three arguments nothing is changed.
			if(args != null && args.length >= 3){
				if(args[0] instanceof String)
					this.name = (String) args[0];
				if(args[1] instanceof Boolean){
					 this.confirmed = (Boolean) args[1];
				}
				if(args[2] instanceof String){
					label = (String) args[2];
				}
			}
		}
	}
	
	public class MessageDecision extends BaseDecision {
		public String message = null;
		public boolean confirmed = false;
		public MessageDecision(){
			requestCode=8;
		}
		@Override
		public void setArgs(Object... args){
			if(args != null && args.length >= 2){
				if(args[0] instanceof String)
					this.message = (String) args[0];
				if(args[1] instanceof Boolean){
					 this.confirmed = (Boolean) args[1];
				}
			}
		}
	}
	
	/**
	 * Only text is taken from the arguments; hint, defaultValue and allowEmpty keep whatever value
	 * they already hold.
	 */
	public class TextDecision extends BaseDecision {
        public String text = null;
        public String hint = null;
        public String defaultValue = null;
        public boolean allowEmpty = false;
        public TextDecision(){
        	requestCode=5;
        }
        @Override
        public void setArgs(Object... args){
            if(args != null && args.length > 0 && args[0] instanceof String){
                this.text = (String) args[0];
            }
        }
    }
	
	public class PathDecision extends BaseDecision {
		public String name = null;
		public String path = null;
		public int index = 0;
		public PathDecision(){
			requestCode=10;
		}
		@Override
		public void setArgs(Object... args){
			// Name and path are required. Index is optional, so setArgs("n", "/p") keeps the
			// earlier index.
			if(args != null && args.length >= 2){
				if(args[0] instanceof String) this.name = (String) args[0];
				if(args[1] instanceof String) this.path = (String) args[1];
				if(args.length > 2 && args[2] instanceof Integer) this.index = (Integer) args[2];
			}
		}
	}
	
	public class PickDecision extends BaseDecision {
		public Uri uri = null;
		public String path = null;
		public String name = null;
		public boolean firstTry = true;
		public PickDecision(){
			requestCode=11;
		}
		@Override
		public void setArgs(Object... args){
			// Args are the folder to grant, its name and whether this is the first request; mode 4
			// with a uri is a picked tree.
			if(args != null && args.length >= 3){
				if(args[0] instanceof String) path = (String) args[0];
				if(args[1] instanceof String) name = (String) args[1];
				if(args[2] instanceof Boolean) firstTry = (Boolean) args[2];
			}
		}
	}

	/**
	 * setArgs fills only name; extras is left as it was.
	 */
	public class ExtrasDecision extends BaseDecision {
        public String name;
        public TypedMap extras;
        public ExtrasDecision(){
            requestCode=4;
        }
        @Override
        public void setArgs(Object... args){
            if(args != null && args.length > 0 && args[0] instanceof String){
                this.name = (String) args[0];
            }
        }

    }
	
	public class UriDecision extends BaseDecision {
        public Uri uri = null;
        public boolean enabled = true;
        public String title = null;
        public String subtitle = null;
        public UriDecision(){
        	requestCode=9;
        }
        @Override
        public void setArgs(Object... args){
            // uri is never set here, and enabled is read only when a third argument is given.
            if(args != null && args.length >= 2){
                if(args[0] instanceof String) title = (String) args[0];
                if(args[1] instanceof String) subtitle = (String) args[1];
                if(args.length > 2 && args[2] instanceof Boolean) enabled = (Boolean) args[2];
            }
        }
    }
}
