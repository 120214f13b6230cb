/*
 * Chains one DirectoryWalker per source entry and returns their entries in order. It moves to the
 * next walker once the current one returns null. After the last walker is exhausted, or for an
 * empty list, next() returns null.
 */
package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.List;

public class FileQueue {

	private DirectoryWalker[] walkers;
	private int index=0;

	public FileQueue(FsEntry source){
		walkers = new DirectoryWalker[1];
		walkers[0] = new DirectoryWalker(source);
	}

	public FileQueue(List<FsEntry> source){
		walkers = new DirectoryWalker[source.size()];
		for(int i = 0; i < source.size(); i ++){
			walkers[i] = new DirectoryWalker(source.get(i));
		}
	}

	public FsEntry next(){
		FsEntry ret = null;
		while(index < walkers.length){
			ret = walkers[index].next();
			if(ret == null){
				index++;
			}else{
				break;
			}
		}
		return ret;
	}
}
