package welvedor.bluebox.v3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread that buffers outgoing tunnel messages beside the request threads. One thread keeps
 * each client's messages in the order they were written.
 */
public class ParallelWriterPool {

	private static final ParallelWriterPool instance = new ParallelWriterPool();

	private final ExecutorService threadPool = Executors.newSingleThreadExecutor();

	public static ParallelWriterPool getInstance() {
		return instance;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
