/*
 * Lists the running apps from MemoryDataManager in a RecyclerView and kills the ones left checked.
 * Each resume registers the fragment as an observer and starts a scan; onMemoryScanFinished
 * replaces mTasks, which TaskAdapter reads. The free button sends the checked tasks to cleanMemory
 * and queues a new scan.
 */
package com.soldelia.cleaner.memory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.model.MemoryDataManager;
import com.soldelia.cleaner.model.MemoryObserver;
import com.soldelia.cleaner.model.Task;
import com.soldelia.cleaner.util.MemoryStringFormater;

import java.util.ArrayList;

/**
 * The memory tab: lists the running apps with the memory each uses, and frees the checked ones.
 */
public class MemoryFragment extends Fragment implements MemoryObserver, View.OnClickListener {

	/**
	 * The adapter's backing list; Task objects start checked, so every app is selected until
	 * unticked.
	 */
	private final ArrayList<Task> mTasks = new ArrayList<>();
	private final TaskAdapter mAdapter = new TaskAdapter();

	public static Fragment newInstance() {
		return new MemoryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_memory, container, false);
		final RecyclerView list = (RecyclerView) view.findViewById(R.id.task_list);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		list.setAdapter(mAdapter);
		view.findViewById(R.id.free_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		final MemoryDataManager manager = MemoryDataManager.getInstance();
		// addObserver skips duplicates, so repeated resumes keep a single registration.
		manager.addObserver(this);
		manager.startScan();
	}

	@Override
	public void onClick(View v) {
		// Only tasks still checked are sent, read from the Task objects the checkboxes update.
		final ArrayList<Task> checked = new ArrayList<>();
		for (Task task : mTasks) {
			if (task.isChecked()) {
				checked.add(task);
			}
		}
		// Tasks run in order, so the new scan sees the apps after they were killed.
		final MemoryDataManager manager = MemoryDataManager.getInstance();
		// A list is always passed, never null, so the manager does not fall back to its whole last
		// scan; an empty list only produces a final 100 progress.
		manager.cleanMemory(checked);
		manager.startScan();
	}

	@Override
	public void onMemoryDataUpdated(Integer... values) {
	}

	@Override
	public void onMemoryScanFinished(ArrayList<Task> tasksList, long memory) {
		mTasks.clear();
		// Filled in place, so the adapter keeps reading the same list object.
		mTasks.addAll(tasksList);
		mAdapter.notifyDataSetChanged();
	}

	private class TaskAdapter extends RecyclerView.Adapter<TaskHolder> {
		@Override
		public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TaskHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_task, parent, false));
		}

		@Override
		public void onBindViewHolder(TaskHolder holder, int position) {
			final Task task = mTasks.get(position);
			// Cleared first, because a recycled holder still carries the listener of its previous
			// task, and setChecked below would otherwise write into that task.
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setText(task.getName());
			holder.check.setChecked(task.isChecked());
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					task.setChecked(isChecked);
				}
			});
			// One decimal place: a task using 1536 bytes shows as "1.5 KB".
			holder.memory.setText(MemoryStringFormater.formatMemSize(task.getMemory(), 1));
		}

		@Override
		public int getItemCount() {
			return mTasks.size();
		}
	}

	private static class TaskHolder extends RecyclerView.ViewHolder {
		final CheckBox check;
		final TextView memory;

		TaskHolder(View itemView) {
			super(itemView);
			check = (CheckBox) itemView.findViewById(R.id.task_checkbox);
			memory = (TextView) itemView.findViewById(R.id.task_memory);
		}
	}
}
