/*
 * Keeps one shared model per history file name. The model holds the activities that resolve a
 * given intent and a bounded list of timed selection records. setIntent asks the package manager
 * for matches and fills the activity list. chooseActivity and recordSelection turn a choice into a
 * record through addHistoricalRecord, which trims the list, queues a background write on the
 * single-thread executor and re-ranks the activities. Observers registered on the
 * DataSetObservable hear of changes through notifyChanged, the lists and flags are guarded by
 * dataLock, and the instance map by instanceLock.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserModel extends DataSetObservable {
	// Usage information

	static final String tag = ChooserModel.class.getSimpleName();

	/**
	 * Guards the instances map so that two callers asking for the same file name get the same
	 * model.
	 */
	private static final Object instanceLock = new Object();

	/**
	 * Keyed by the file name exactly as passed to getInstance, before any suffix is added.
	 */
	private static final Map instances = new HashMap();

	// Files information

	private static final String hintHistoryFileNameSuffix = ".xml";

	// "constructor"
	public static ChooserModel getInstance(Context context, String historyFileName) {
		synchronized (instanceLock) {
			ChooserModel dataModel = (ChooserModel) instances.get(historyFileName);
			if (dataModel == null) {
				dataModel = new ChooserModel(context, historyFileName);
				instances.put(historyFileName, dataModel);
			}
			// Under the model's own lock, a call that finds the model idle with dirty history
			// marks it busy and loaded. This means the next call does not queue the task again; a
			// task is queued on the executor only when a file name exists.
			synchronized (dataModel.dataLock) {
				if (dataModel.idle && dataModel.historyDirty) {
					dataModel.idle = false;
					dataModel.historyLoaded = true;

					if (!TextUtils.isEmpty(dataModel.historyFileName))
						executor.execute(new RadioHost(dataModel, (byte)0));
				}
			}
			return dataModel;
		}
	}

	// Instance details

	private static final Executor executor = Executors.newSingleThreadExecutor();

	final Context appContext;

	private Intent intent;
	private ReadinessCheck readinessCheck;

	private ActivityRanker ranker;

	/**
	 * All access must be synchronized
	 */
	final Object dataLock = new Object();
	/**
	 * Entries built from the current intent's matching activities, in ranker order; index 0 is the
	 * default activity.
	 */
	private final List activities = new ArrayList();
	/**
	 * Timed selection records, oldest first; trimHistory drops from index 0 once the size passes
	 * maxHistorySize.
	 */
	final List historicalRecords = new ArrayList();

	final String historyFileName;
	private int maxHistorySize;

	/**
	 * idle is true while no load task is pending; historyLoaded must be true before any record is
	 * added, and historyDirty marks records not yet queued for writing.
	 */
	private boolean idle;
	private boolean historyLoaded;
	boolean historyDirty;

	final Handler handler;

	private ChooserModel(Context context, String historyFileName) {
		super();

		ranker = new ResolveInfoRanker(this, (byte) 0);
		maxHistorySize = 50;
		idle = true;
		historyDirty = true;
		handler = new Handler();

		appContext = context.getApplicationContext();

		// Appends .xml unless the name is empty or already ends with it: "recent" becomes
		// "recent.xml", while "recent.xml" is kept as is.
		if (TextUtils.isEmpty(historyFileName) ||
			historyFileName.endsWith(hintHistoryFileNameSuffix))
			this.historyFileName = historyFileName;
		else
			this.historyFileName = historyFileName + hintHistoryFileNameSuffix;
	}

	/**
	 * Adds one record and trims the list. If anything is unwritten, it clears the dirty flag and
	 * queues a HistoryWriter before re-ranking the activities. Throws IllegalStateException if
	 * getInstance has not yet marked history loaded.
	 */
	private boolean addHistoricalRecord(TimedActivityWeight record) {
		final boolean result;
		synchronized (dataLock) {
			result = historicalRecords.add(record);
			if (result) {
				historyDirty = true;
				trimHistory();

				synchronized (dataLock) {
					if (!historyLoaded)
						throw new IllegalStateException(
							"No preceding call to #readHistoricalData");
					if (historyDirty) {
						historyDirty = false;
						idle = true;

						if (!TextUtils.isEmpty(historyFileName))
							executor.execute(new HistoryWriter(this, (byte)0));
					}
				}

				sortActivities();
			}
		}
		return result;
	}

	/**
	 * Copies the current intent, points it at the entry's package and class, records a weight of
	 * 1.0 for it and returns it. When a readiness check is set and reports ready, null is returned
	 * and nothing is recorded.
	 */
	public final Intent chooseActivity(int i) {
		ActivityEntry choosenEntry = (ActivityEntry) activities.get(i);
		ComponentName choosenName = new ComponentName(
			choosenEntry.resolveInfo.activityInfo.packageName,
			choosenEntry.resolveInfo.activityInfo.name);

		Intent choiceIntent = new Intent(intent);
		choiceIntent.setComponent(choosenName);
		if (readinessCheck != null) {
			Intent readinessCheckIntent = new Intent(choiceIntent);
			boolean ready = readinessCheck.isReady();
			if (ready) {
				return null;
			}
		}

		addHistoricalRecord(new TimedActivityWeight(
			choosenName,
			System.currentTimeMillis(),
			1.0f));

		return choiceIntent;
	}

	/**
	 * Compares by reference, not equals, so it finds only the same ResolveInfo object that
	 * getActivity handed out; any other object gives -1.
	 */
	public final int getActivityIndex(ResolveInfo resolveInfo) {
		List activities = this.activities;
		int activityCount = activities.size();
		for (int i = 0; i < activityCount; i++) {
			ActivityEntry ae = (ActivityEntry) activities.get(i);
			if (ae.resolveInfo == resolveInfo)
				return i;
		}
		return -1;
	}

	public final int getActivityCount() {
		synchronized (dataLock) {
			return activities.size();
		}
	}

	public final ResolveInfo getActivity(int index) {
		synchronized (dataLock) {
			return ((ActivityEntry) activities.get(index)).resolveInfo;
		}
	}

	/**
	 * Returns the top-ranked entry, or null when the list is empty.
	 */
	public final ResolveInfo getDefaultActivity() {
		synchronized (dataLock) {
			if (!activities.isEmpty())
				return ((ActivityEntry) activities.get(0)).resolveInfo;
		}
		return null;
	}

	/**
	 * Passing the same intent object again does nothing. Otherwise the list is rebuilt, and
	 * sortActivities notifies observers when it ranks a non-empty list, so an explicit notify is
	 * needed only for an empty result or a null intent.
	 */
	public final void setIntent(Intent intent) {
		synchronized (dataLock) {
			if (this.intent != intent) {
				this.intent = intent;

				activities.clear();
				if (this.intent != null) {
					List resolveInfos = appContext.getPackageManager()
						.queryIntentActivities(intent, 0);
					int resolveInfoCount = resolveInfos.size();
					for (int i = 0; i < resolveInfoCount; i++) {
						ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
						activities.add(new ActivityEntry(this, resolveInfo));
					}
					sortActivities();
					if (activities.isEmpty())
						notifyChanged();
				}
				else {
					notifyChanged();
				}
			}
		}
	}

	public final void setReadinessCheck(ReadinessCheck readinessCheck) {
		this.readinessCheck = readinessCheck;
	}

	/**
	 * The weight lifts the chosen entry by 5 plus its gap to the top entry: a top weight of 3.0
	 * and a chosen weight of 1.0 give 3.0 - 1.0 + 5.0 = 7.0. The list must not be empty, because
	 * index 0 is read.
	 */
	public final void recordSelection(int i) {
		ActivityEntry ae = (ActivityEntry) activities.get(i);
		ActivityEntry topAe = (ActivityEntry) activities.get(0);
		float weight = topAe != null ? (topAe.weight - ae.weight + 5.0f) : 1.0f;
		ComponentName choosenName = new ComponentName(
			ae.resolveInfo.activityInfo.packageName,
			ae.resolveInfo.activityInfo.name);

		addHistoricalRecord(new TimedActivityWeight(
			choosenName,
			System.currentTimeMillis(),
			weight));
	}

	/**
	 * Removes the oldest records until the size fits: with 53 records and a limit of 50, n is 3,
	 * so the first three records are dropped.
	 */
	final void trimHistory() {
		List historicalRecords = this.historicalRecords;
		int n = historicalRecords.size() - maxHistorySize;
		if (n > 0) {
			historyDirty = true;
			for (int i = 0; i < n; i++) {
				historicalRecords.remove(0);
			}
		}
	}

	/**
	 * Hands the activity list to the ranker together with a read-only view of the history, then
	 * notifies observers; an empty list or a missing ranker skips both steps.
	 */
	final void sortActivities() {
		synchronized (dataLock) {
			if (ranker == null || activities.isEmpty()) {
				return;
			}
			ActivityRanker ranker = this.ranker;
			Intent intent = this.intent;
			ranker.rank(activities,
				Collections.unmodifiableList(historicalRecords));
			notifyChanged();
		}
	}
}
