package com.evrinia.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Service that dispatches all the background tasks.
 * 
 */
public class SyncService extends Service
{
	/**
	 * The number of threads to use in content requests.
	 */
	private static final int THREAD_POOL_SIZE = 1;

	/**
	 * Task for filling the events.
	 */
	public static final int ID_FILL_EVENTS_TASK = 1;

	/**
	 * Task for filling all HTML from the articles.
	 */
	public static final int ID_FILL_ALL_HTML_TASK = 2;

	/**
	 * Task for filling the initial data.
	 */
	public static final int ID_FILL_INITIAL_DATA_TASK = 4;

	/**
	 * Task for downloading all the journal issues.
	 */
	public static final int ID_FILL_JISSUE_DATA_TASK = 5;

	/**
	 * Task for getting the article syncronization.
	 */
	public static final int ID_FILL_ARTICLES_SYNC_TASK = 6;

	/**
	 * Task for deleting downloaded data.
	 */
	public static final int ID_DELETE_TASK = 7;

	/**
	 * Task for getting the news.
	 */
	public static final int ID_FEEDS_TASK = 8;

	/**
	 * Task for getting the images.
	 */
	public static final int ID_IMAGES_TASK = 9;

	/**
	 * Task for getting the issues images.
	 */
	public static final int ID_ISIMAGES_TASK = 10;

	/**
	 * Task for getting the javascript and css files to the cache.
	 */
	public static final int ID_JS_CSS_TASK = 11;

	/**
	 * Task for cleaning the annual meeting data.
	 */
	public static final int ID_ANNUAL_MEETING_CLEAN_TASK = 12;

	/**
	 * Re-authenticate all the journals that need automatic re-authentication.
	 */
	public static final int ID_RE_AUTHENTICATE_TASK = 13;

	/**
	 * Caches the offline advertisement image.
	 */
	public static final int ID_CACHE_OFFLINE_AD_IMAGE = 14;

	/**
	 * Count the remaining number of articles that have to be downloaded.
	 */
	public static final int ID_COUNT_ARTICLES_TASK = 15;

	/**
	 * Refresh of the articles of a feed.
	 */
	public static final int ID_FEEDS_REFRESH_TASK = 16;

	/**
	 * Task for indexing the article content.
	 */
	public static final int ID_INDEX_TASK = 17;

	/**
	 * Task for update the journal list in the app.
	 */
	public static final int ID_UPDATE_JOURNALS_TASK = 18;

	/**
	 * Task for caching the offline poster.
	 */
	public static final int ID_OFFLINE_POSTER_TASK = 19;

	/**
	 * Task for synchronize the bookmarks.
	 */
	public static final int ID_BOOKMARK_SYNC_TASK = 20;

	/**
	 * The types of task.
	 */
	public enum TaskType
	{
		META, CONTENT, IMAGES
	};

	/**
	 * The executor that dispatches the priority tasks.
	 */
	private SimpleTaskExecutor priorityTasks;

	/**
	 * Simple task executor.
	 * 
	 */
	private class SimpleTaskExecutor
	{
		/**
		 * The executor itself.
		 */
		public ExecutorService executor = Executors.newSingleThreadExecutor();

		/**
		 * Add a priority task to the pool.
		 * 
		 * @param newTask
		 *            The task to add
		 */
		public void addTask(final Runnable newTask)
		{
			// The isShutdown check skips tasks sent after stop(); the catch still covers a
			// shutdown that happens between the check and execute, so a late task is dropped and
			// logged, never thrown to the caller.
			try
			{
				if (executor.isShutdown() == false)
				{
					executor.execute(newTask);
				}
			}
			catch (final RejectedExecutionException rejectedExcep)
			{
				MCALogger
						.logWithTag(
								"RejectedExecutionException",
								"The task was not executed, probably because it was sent to execute just after a shutdown in the executor",
								rejectedExcep);
			}
		}

		/**
		 * Stop the executor.
		 */
		public void stop()
		{
			// shutdownNow interrupts the running task and discards queued ones without waiting;
			// StopAllTasks then drops this instance, and the next priority task builds a new
			// executor.
			executor.shutdownNow();
		}
	}

	/**
	 * Group of executors for the metadata, content and image tasks.
	 * 
	 */
	private class ArticleExecutorGroup
	{
		/**
		 * The executor that dispatches the metadata requests.
		 */
		public ExecutorService executorMetadata = Executors.newSingleThreadExecutor();

		/**
		 * The executor that dispatches the articles requests.
		 */
		public ExecutorService executorContent = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

		/**
		 * The executor that dispatches the image download requests.
		 */
		public ExecutorService executorImages = Executors.newSingleThreadExecutor();

		/**
		 * Stop all current tasks.
		 */
		public void stop()
		{
			// All three executors are shut down before any waiting starts, so they stop in
			// parallel instead of one after another.
			executorMetadata.shutdownNow();
			executorContent.shutdownNow();
			executorImages.shutdownNow();

			// Waiting happens on a separate thread because stop() is called from broadcast
			// receivers on the main thread, and awaitTermination can block for up to 42 seconds
			// per executor.
			final ArrayList<ExecutorService> queues = new ArrayList<ExecutorService>();
			queues.add(executorContent);
			queues.add(executorMetadata);
			queues.add(executorImages);

			// Wait until all the tasks have been interrupted
			new Thread(new TerminationWaiter(queues)).start();
		}

		/**
		 * Stop the content tasks.
		 */
		public void stopContentTasks()
		{
			// Only the content executor is replaced; metadata and image executors in this group
			// keep running their queues.
			executorContent.shutdownNow();

			final ArrayList<ExecutorService> queues = new ArrayList<ExecutorService>();
			queues.add(executorContent);

			// Wait until all the tasks have been interrupted
			new Thread(new TerminationWaiter(queues)).start();

			// Create a new executor for the content tasks
			executorContent = Executors.newSingleThreadExecutor();
		}

		/**
		 * Waits for the termination of the different executor services.
		 * 
		 */
		private class TerminationWaiter implements Runnable
		{
			/**
			 * Number of attempts to cancel an executor.
			 */
			private final static int CANCELATION_TRYS = 20;

			/**
			 * Time to wait for the termination on each attempt.
			 */
			private final static int CANCELATION_WAITING_TIME_SECONDS = 2;

			/**
			 * The list of the different executors.
			 */
			private List<ExecutorService> mExecutors;

			/**
			 * Constructor.
			 * 
			 * @param executors
			 *            The list of the different executors.
			 */
			public TerminationWaiter(final List<ExecutorService> executors)
			{
				mExecutors = executors;
			}

			/**
			 * Method of the thread that waits for the termination.
			 */
			public void run()
			{
				MCALogger.logWithTag("INTERRUPTION", "Tasks interrupted. Start await termination");

				int current = 0;
				for (final ExecutorService executor : mExecutors)
				{
					// Executors are awaited one at a time in list order; the index is only a label
					// for the log and follows the order the caller added them.
					waitUntilTermination(executor, current);
					current++;
				}

				MCALogger.logWithTag("INTERRUPTION", "Tasks interrupted. All queues terminated");

			}

			/**
			 * Wait until the executor has finished.
			 * 
			 * @param service
			 *            The executor service to wait.
			 * @param current
			 *            The id of the executor service used in the log.
			 */
			public void waitUntilTermination(final ExecutorService service, final int current)
			{
				int trys = 0;
				try
				{
					// Worst case per executor is one initial wait plus 20 retries of 2 seconds, so
					// 42 seconds before it is logged as not finished.
					boolean finished = service.awaitTermination(CANCELATION_WAITING_TIME_SECONDS, TimeUnit.SECONDS);

					while (!finished && trys < CANCELATION_TRYS)
					{
						// shutdownNow is repeated on each retry so a task that cleared its
						// interrupt flag gets interrupted again.
						service.shutdownNow();

						finished = service.awaitTermination(CANCELATION_WAITING_TIME_SECONDS, TimeUnit.SECONDS);

						trys++;
					}

					if (!finished)
					{
						MCALogger.logWithTag("INTERRUPTION", "Executor service not finished: "
								+ current);
					}
					else
					{
						MCALogger.logWithTag("INTERRUPTION", "Executor service finished: " + current);
					}

				}
				catch (final InterruptedException e)
				{
					// On interruption the waiter stops waiting on this executor after one more
					// shutdownNow, but run() still moves on to the remaining executors.
					service.shutdownNow();
				}
			}

		}

		/**
		 * The method that adds the metadata task to the queue.
		 * 
		 * @param task
		 *            The task to add.
		 */
		public void addMetadataTask(final Runnable task)
		{
			try
			{
				if (executorMetadata.isShutdown() == false)
				{
					executorMetadata.execute(task);
				}
			}
			catch (final RejectedExecutionException rejectedExcep)
			{
				MCALogger
						.logWithTag(
								"EjectedExecutionException",
								"The task was not executed, probably because it was sent to execute just after a shutdown in the executor",
								rejectedExcep);
			}
		}

		/**
		 * The method that adds the content task to the queue.
		 * 
		 * @param task
		 *            The task to add.
		 */
		public void addContentTask(final Runnable task)
		{
			try
			{
				if (executorContent.isShutdown() == false)
				{
					executorContent.execute(task);
				}
			}
			catch (final RejectedExecutionException rejectedExcep)
			{
				MCALogger
						.logWithTag(
								"EjectedExecutionException",
								"The task was not executed, probably because it was sent to execute just after a shutdown in the executor",
								rejectedExcep);
			}
		}

		/**
		 * The method that adds the images task to the queue.
		 * 
		 * @param task
		 *            The task to add.
		 */
		public void addImageTask(final Runnable task)
		{
			try
			{
				if (executorImages.isShutdown() == false)
				{
					executorImages.execute(task);
				}
			}
			catch (final RejectedExecutionException rejectedExcep)
			{
				MCALogger
						.logWithTag(
								"EjectedExecutionException",
								"The task was not executed, probably because it was sent to execute just after a shutdown in the executor",
								rejectedExcep);
			}
		}

		/**
		 * Gets the executor.
		 * 
		 * @return The executor.
		 */
		public ExecutorService getExecutorMeta()
		{
			return executorMetadata;
		}

		/**
		 * Gets the executor.
		 * 
		 * @return The executor.
		 */
		public ExecutorService getExecutorContent()
		{
			return executorContent;
		}

		/**
		 * Gets the executor.
		 * 
		 * @return The executor.
		 */
		public ExecutorService getExecutorImages()
		{
			return executorImages;
		}
	}

	/**
	 * The create task broadcast receiver.
	 */
	private BroadcastReceiver receiverCreateTask;

	/**
	 * Broadcast listener that controls the stop of the article sync jobs.
	 */
	private BroadcastReceiver receiverStopTask;

	/**
	 * Broadcast listener that controls the stop of the immediate jobs.
	 */
	private BroadcastReceiver receiverStopImmediateTask;
	
	/**
	 * Broadcast listener that actively stop all tasks.
	 */
	private BroadcastReceiver receiverStopAllTasks;

	/**
	 * Broadcast receiver listener that stops the content tasks.
	 */
	private BroadcastReceiver receiverStopContentTasks;
	
	/**
	 * The executor group for the tasks.
	 */
	private ArticleExecutorGroup articleSyncTasks;

	/**
	 * The group of immediate tasks.
	 */
	private ArticleExecutorGroup immediateTasks;

	/**
	 * The method that it is called when the service is started.
	 * 
	 * @return The START_STICKY flag.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startid)
	{
		// Every start command, including a sticky restart with a null intent, only broadcasts a
		// database check; tasks arrive through the local broadcasts registered in onCreate.
		final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);

		final Intent openBaseIntent = new Intent(Utils.getIntentString(this, "CheckDatabase"));
		broadcaster.sendBroadcast(openBaseIntent);

		// START_STICKY asks the system to restart the service after it is killed, which
		// re-registers the receivers in onCreate.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		return null;
	}

	/**
	 * Creates the receivers for the service.
	 */
	@Override
	public void onCreate()
	{
		//--------------------------------------------------------
		// RECEIVERS
		//--------------------------------------------------------
		receiverCreateTask = new CreateTask();
		// Each receiver answers one local action built by Utils.getIntentString, and these must
		// match the strings senders use.
		receiverStopTask = new StopTasks();
		receiverStopImmediateTask = new StopImmediateTasks();
		receiverStopAllTasks = new StopAllTasks();
		receiverStopContentTasks = new StopContentTasks();

		final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);

		broadcaster.registerReceiver(receiverCreateTask, new IntentFilter(Utils.getIntentString(this, "CreateTask")));
		broadcaster.registerReceiver(receiverStopTask, new IntentFilter(Utils.getIntentString(this, "StopTasks")));
		broadcaster.registerReceiver(receiverStopImmediateTask, new IntentFilter(Utils.getIntentString(this,
				"stopImmediateTasks")));
		broadcaster.registerReceiver(receiverStopAllTasks, new IntentFilter(Utils.getIntentString(this,
				"stopAllTasks")));
		broadcaster.registerReceiver(receiverStopContentTasks, new IntentFilter(Utils.getIntentString(this,
				"stopContentTasks")));
	}

	/**
	 * Is called when the service is being shutdown.
	 */
	@Override
	public void onDestroy()
	{
		final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);

		// Unregister all receivers
		broadcaster.unregisterReceiver(receiverCreateTask);
		// Receivers are unregistered and the executor groups are shut down below, so their
		// threads do not outlive the service.
		broadcaster.unregisterReceiver(receiverStopTask);
		broadcaster.unregisterReceiver(receiverStopImmediateTask);
		broadcaster.unregisterReceiver(receiverStopAllTasks);
		broadcaster.unregisterReceiver(receiverStopContentTasks);

		// The same stop as a "stopAllTasks" broadcast; that receiver does not read the intent.
		receiverStopAllTasks.onReceive(this, null);
	}

	/**
	 * Broadcast receiver that stops the article sync tasks.
	 * 
	 */
	public class StopTasks extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// A stop broadcast with no extras at all is ignored, so senders must attach at least
			// one extra, even for a false startFullSync.
			if ((intent != null) && (intent.getExtras() != null))
			{
				final boolean shouldStartSync = intent.getBooleanExtra("startFullSync", false);
				stopTasks(shouldStartSync);
			}
		}
	}

	/**
	 * Broadcast receiver that stops the content tasks.
	 * 
	 */
	public class StopContentTasks extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// As in StopTasks, an intent without extras does nothing; a bare "immediate" false
			// still has to be sent as an extra.
			if ((intent != null) && (intent.getExtras() != null))
			{
				final boolean immediate = intent.getBooleanExtra("immediate", false);
				stopContentTasks(immediate);
			}
		}
	}

	/**
	 * Broadcast receiver that stops the ongoing immediate tasks.
	 * 
	 */
	public class StopImmediateTasks extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Setting the group to null makes the next immediate task build a fresh group instead
			// of submitting to shut-down executors.
			if(immediateTasks != null)
			{
				immediateTasks.stop();
				immediateTasks = null;
			}
		}
	}
	
	/**
	 * Broadcast listener that actively stop all tasks. 
	 */
	public class StopAllTasks extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Stops the immediate, article sync and priority executors; each is recreated lazily
			// by the next task of its kind.
			if(immediateTasks != null)
			{
				immediateTasks.stop();
				immediateTasks = null;
			}
			
			if(articleSyncTasks != null)
			{
				articleSyncTasks.stop();
				articleSyncTasks = null;
			}
			
			if(priorityTasks != null)
			{
				priorityTasks.stop();
				priorityTasks = null;
			}
		}
	}
	
	/**
	 * Stop all running article sync tasks.
	 * 
	 * @param startFullSync
	 *            Start a new full syncronization if specified.
	 */
	private void stopTasks(final boolean startFullSync)
	{
		//--------------------------------------------------------
		// DELETE ARTICLE SYNC TASKS
		//--------------------------------------------------------
		if (articleSyncTasks != null)
		{
			// The group is dropped before the full sync is requested, so tasks created by that
			// sync go to a new group rather than the stopping one.
			articleSyncTasks.stop();
			articleSyncTasks = null;
		}

		// Start the full sync process
		if (startFullSync)
		{
			final ServiceInteraction interaction = ServiceInteraction.getInstance(this);
			// The full sync is started with arguments 0 and true through ServiceInteraction rather
			// than by creating a task directly.
			interaction.fullSyncArticles(0, true);
		}
	}

	/**
	 * Stop content tasks.
	 * 
	 * @param stopImmediate
	 *            Stops the immediate content tasks.
	 */
	private void stopContentTasks(final boolean stopImmediate)
	{
		// Only the content executor of the chosen group is replaced; when that group is null
		// nothing is created.
		if (stopImmediate)
		{
			// Delete the task from the executor
			if (immediateTasks != null)
			{
				immediateTasks.stopContentTasks();
			}
		}
		else
		{
			// Delete the task from the executor
			if (articleSyncTasks != null)
			{
				articleSyncTasks.stopContentTasks();
			}
		}
	}

	/**
	 * Broadcast receiver that creates tasks from the service.
	 * 
	 */
	public class CreateTask extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Gets the id of the task from the intent
			final int idTask = intent.getIntExtra("idTask", 0);
			// Priority wins over immediate: a task flagged both goes to the single priority
			// executor and ignores its type.
			final boolean priority = intent.getBooleanExtra("priority", false);
			final boolean isImmediate = intent.getBooleanExtra("immediate", false);
			final int journalID = intent.getIntExtra("journalID", 0);
			// journalID defaults to 0 and issueID to -1 when the extras are missing.
			final int issueID = intent.getIntExtra("issueID", -1);

			// Create the async task
			Runnable task = null;
			// Tasks that never set a type, such as events, news, feed refresh, bookmark sync,
			// journal update and the cached images, are queued as META.
			TaskType taskType = TaskType.META;

			//--------------------------------------------------------
			// CREATE A NEW TASK DEPENDING ON THE TASK TYPE IN PARAM.
			//--------------------------------------------------------
			switch (idTask)
			{
				case ID_FILL_EVENTS_TASK:
					// When memory is low no task is created and the app is exited with a
					// broadcast; the task id is not retried.
					if (Utils.hasEnoughMemory())
					{
						task = new FillEventTask(context);
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_FILL_INITIAL_DATA_TASK:
					if (Utils.hasEnoughMemory())
					{
						taskType = TaskType.META;
						task = new FillInitialDataTask(context);
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_FILL_JISSUE_DATA_TASK:
					if (Utils.hasEnoughMemory())
					{
						final boolean isAnnualMeeting = intent.getBooleanExtra("isAnnualMeeting", false);
						taskType = TaskType.META;
						task = new FillJournalIssueTask(context, isAnnualMeeting);
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_FILL_ARTICLES_SYNC_TASK:
					if (Utils.hasEnoughMemory())
					{
						final String[] urlParametersSync = intent.getStringArrayExtra("urlParameters");
						final boolean isTemporalSync = intent.getBooleanExtra("isTemporal", false);
						final boolean isLast = intent.getBooleanExtra("isLast", false);
						final boolean isGetMore = intent.getBooleanExtra("isGetMore", false);
						final int mode = intent.getIntExtra("mode", 0);
						taskType = TaskType.META;
						// ArticleSyncTask receives the meta and content executors directly; the
						// lookup creates the group if it is null, so the group exists before the
						// task is queued.
						task = new ArticleSyncTask(context, urlParametersSync, mode, isTemporalSync, isGetMore,
								isImmediate, isLast, getExecutorMeta(isImmediate), getExecutorContent(isImmediate));
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_DELETE_TASK:
					if (Utils.hasEnoughMemory())
					{
						// deleteType defaults to true when the extra is absent.
						boolean deleteType = intent.getBooleanExtra("deleteType", true);

						taskType = TaskType.CONTENT;
						task = new DeleteTask(context, deleteType, getExecutorContent(isImmediate));
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_FEEDS_TASK:
					if (Utils.hasEnoughMemory())
					{
						task = new FillNewsTask(context);
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_IMAGES_TASK:
					if (Utils.hasEnoughMemory())
					{
						final int mode = intent.getIntExtra("mode", 0);
						taskType = TaskType.IMAGES;
						// The image task gets the image executor of the same group it will be
						// queued in, chosen by isImmediate.
						task = new SaveArticleImagesTask(context, mode, getExecutorImages(isImmediate),
								0);
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_ISIMAGES_TASK:
					// Issue images, CSS/JS caching, the ad image, article counting, indexing,
					// journal update, bookmark sync and the poster skip the memory check.
					taskType = TaskType.IMAGES;
					task = new SaveIssueImageTask(context, journalID, issueID);
					break;
				case ID_JS_CSS_TASK:
					taskType = TaskType.META;
					task = new CacheCSSJSTask(context);
					break;
				case ID_RE_AUTHENTICATE_TASK:
					if (Utils.hasEnoughMemory())
					{
						taskType = TaskType.META;
						final ArrayList<Integer> journalList = intent
								.getIntegerArrayListExtra("journalList");
						// Without a journal list no task is created, so the broadcast is silently
						// ignored.
						if (journalList != null)
						{
							task = new AutomaticReauthenticateTask(context, journalList);
						}
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_CACHE_OFFLINE_AD_IMAGE:
					task = new CacheOfflineAdImageTask(context);
					break;
				case ID_COUNT_ARTICLES_TASK:
					final String[] urlParametersCount = intent.getStringArrayExtra("urlParameters");
					final int modeCount = intent.getIntExtra("mode", 0);
					taskType = TaskType.META;
					task = new CountArticlesTask(context, urlParametersCount, modeCount);
					break;
				case ID_FEEDS_REFRESH_TASK:
					if (Utils.hasEnoughMemory())
					{
						final String feedSelected = intent.getStringExtra("feedSelected");
						task = new RefreshFeedTask(feedSelected, context);
					}
					else
					{
						Utils.exitAppAndSendBroadcast(context, R.string.no_memory_title, R.string.no_memory_message);
					}
					break;
				case ID_INDEX_TASK:
					final int mode = intent.getIntExtra("mode", 0);
					final boolean signal = intent.getBooleanExtra("signalUponCompletion", false);
					task = new IndexArticleContentTask(context, mode, signal);
					taskType = TaskType.CONTENT;
					break;
				case ID_UPDATE_JOURNALS_TASK:
					task = new UpdateJournalTask(context);
					break;
				case ID_BOOKMARK_SYNC_TASK:
					final String bookMarkJson = intent.getStringExtra("bookmarkJson");
					task = new BookmarkSyncTask(context, bookMarkJson);
					break;
				case ID_OFFLINE_POSTER_TASK:
					task = new CacheOfflinePosterImageTask(context);
					break;
				default:
					// Unknown ids, including the default 0 when idTask is missing and the unused
					// ids 3 and 12, create no task.
					task = null;
					break;

			}

			//--------------------------------------------------------
			// ADD THE TASK TO THE QUEUE AND EXECUTE IT
			//--------------------------------------------------------
			if (task != null)
			{
				if (priority)
				{
					addPriorityTask(task);
				}
				else if (isImmediate)
				{
					addImmediateTask(task, taskType);
				}
				else
				{
					addTask(task, taskType);
				}
			}
		}
	}

	/**
	 * Adds a task to the article sync executors.
	 * 
	 * @param task
	 *            Task to add.
	 * @param type
	 *            The type of the task.
	 */
	private synchronized void addTask(final Runnable task, final TaskType type)
	{
		// Creates the new executor if the instance is null
		if (articleSyncTasks == null)
		{
			// The group is created lazily and dropped on stop, so a task after a stop always lands
			// in a fresh group.
			articleSyncTasks = new ArticleExecutorGroup();
		}

		// Execute the async task adding it to the queue
		switch (type)
		{
			case META:
				articleSyncTasks.addMetadataTask(task);
				break;
			case CONTENT:
				articleSyncTasks.addContentTask(task);
				break;
			case IMAGES:
				articleSyncTasks.addImageTask(task);
				break;
			default:
				// Unreachable while TaskType has only these three values; a new value would be
				// dropped with only a log here.
				MCALogger.logError("LOGIC ERROR. TASK CREATED WITH AN UNVALID TYPE");
				break;

		}
	}

	/**
	 * Adds a task with the highest priority.
	 * 
	 * @param task
	 *            The task to add.
	 */
	private synchronized void addPriorityTask(final Runnable task)
	{
		if (priorityTasks == null)
		{
			priorityTasks = new SimpleTaskExecutor();
		}

		priorityTasks.addTask(task);
	}

	/**
	 * Adds a task to the immediate executors.
	 * 
	 * @param task
	 *            The task to add.
	 * @param type
	 *            The type of the task.
	 */
	private synchronized void addImmediateTask(final Runnable task, final TaskType type)
	{
		if (immediateTasks == null)
		{
			immediateTasks = new ArticleExecutorGroup();
		}

		// Execute the async task adding it to the queue
		switch (type)
		{
			case META:
				immediateTasks.addMetadataTask(task);
				break;
			case CONTENT:
				immediateTasks.addContentTask(task);
				break;
			case IMAGES:
				immediateTasks.addImageTask(task);
				break;
			default:
				MCALogger.logError("LOGIC ERROR. TASK CREATED WITH AN UNVALID TYPE");
				break;

		}
	}

	/**
	 * Gets the current executor.
	 * 
	 * @param isImmediate
	 *            Whether to use the immediate executor group.
	 * @return The executor for the metadata requests.
	 */
	public ExecutorService getExecutorMeta(final boolean isImmediate)
	{
		// These getters are not synchronized, unlike the add methods, yet may create the group
		// they return.
		ExecutorService executor = null;

		if (isImmediate)
		{
			if (immediateTasks == null)
			{
				immediateTasks = new ArticleExecutorGroup();
			}

			executor = immediateTasks.getExecutorMeta();
		}
		else
		{
			if (articleSyncTasks == null)
			{
				articleSyncTasks = new ArticleExecutorGroup();
			}
			executor = articleSyncTasks.getExecutorMeta();
		}

		return executor;
	}

	/**
	 * Gets the current executor content.
	 * 
	 * @param isImmediate
	 *            Whether to use the immediate executor group.
	 * @return The executor for the content.
	 */
	public ExecutorService getExecutorContent(final boolean isImmediate)
	{
		ExecutorService executor = null;

		if (isImmediate)
		{
			if (immediateTasks == null)
			{
				immediateTasks = new ArticleExecutorGroup();
			}

			executor = immediateTasks.getExecutorContent();
		}
		else
		{
			if (articleSyncTasks == null)
			{
				articleSyncTasks = new ArticleExecutorGroup();
			}

			executor = articleSyncTasks.getExecutorContent();
		}

		return executor;
	}

	/**
	 * Gets the current executor for images.
	 * 
	 * @param isImmediate
	 *            Whether to use the immediate executor group.
	 * @return The executor for the images.
	 */
	public ExecutorService getExecutorImages(final boolean isImmediate)
	{
		ExecutorService executor = null;

		if (isImmediate)
		{
			if (immediateTasks == null)
			{
				immediateTasks = new ArticleExecutorGroup();
			}

			executor = immediateTasks.getExecutorImages();
		}
		else
		{
			if (articleSyncTasks == null)
			{
				articleSyncTasks = new ArticleExecutorGroup();
			}
			executor = articleSyncTasks.getExecutorImages();
		}

		return executor;
	}
}
