package app.filetask;

import com.pelvorix.fs.FileObjectFactory;

/*
 * Stand-in: an offline download by the vendor's cloud drive (the cloud fetches the URL into the
 * account's storage). The vendor's cloud service cannot be reached, so every run ends with its
 * error and nothing is fetched.
 */
public class CloudTask extends Task {

   public CloudTask(FileObjectFactory factory, String token, String url, String title) {
      this.restartable = true;
      putField("url", url);
      putField("title", title);
      TaskManager.getInstance().add(this);
   }

   @Override
   public boolean canRun() {
      setResult(10000, new TaskResult.ErrorInfo("cloud service unreachable", (Exception)null));
      return false;
   }
}
