/*
 * Shows the system screen's items as a RecyclerView list, with a memory row layout at most
 * positions and an options row at position 2. Memory rows display the title, used, free and total
 * texts, plus a donut progress for each item. The options row sends assistant and language clicks
 * through the presenter and sends share text directly. It also binds the notifications checkbox to
 * the stored preference. Toggling the checkbox saves the choice, and turning it off cancels the
 * memory notification.
 */
package com.soldelia.cleaner.system;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.model.SystemItem;
import com.soldelia.cleaner.receivers.MemoryBroadcastReceiver;
import com.soldelia.cleaner.util.PrefsManager;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;

public class SystemListAdapter extends RecyclerView.Adapter implements
		SystemItemView,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Activity mActivity;
	private ArrayList<SystemItem> mItems;
	private SystemPresenter mPresenter;

	public SystemListAdapter(Activity activity,
							 SystemPresenter presenter,
							 ArrayList<SystemItem> items) {
		mActivity = activity;
		mItems = items;
		mPresenter = presenter;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type is the layout resource id itself, so it can be inflated directly.
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		RecyclerView.ViewHolder holder;
		// Any type other than the memory layout gets the options holder.
		if (viewType == R.layout.item_memory_usage) {
			holder = new MemoryViewHolder(view);
		} else {
			holder = new OptionsViewHolder(view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 int position) {
		SystemItem item = mItems.get(position);

		// The holder class, chosen by view type, decides which fields of the item are shown.
		if (holder instanceof MemoryViewHolder) {
			final MemoryViewHolder memoryHolder = (MemoryViewHolder) holder;
			memoryHolder.title.setText(item.getTitle());
			memoryHolder.usedMemory.setText(item.getUsed());
			memoryHolder.freeMemory.setText(item.getFree());
			memoryHolder.totalMemory.setText(item.getTotal());
			memoryHolder.progress.setProgress(item.getPercent());
		} else {
			OptionsViewHolder optionsHolder = (OptionsViewHolder) holder;
			optionsHolder.title.setText(item.getTitle());
			// This adapter handles all three buttons and dispatches on the clicked view's id in
			// onClick.
			optionsHolder.assistantButton.setOnClickListener(this);
			optionsHolder.langButton.setOnClickListener(this);
			optionsHolder.shareButton.setOnClickListener(this);
			// The checkbox starts from the stored preference on each bind, and this adapter then
			// listens for changes.
			optionsHolder.notifications.setChecked(PrefsManager.notificationsActive(mActivity));
			optionsHolder.notifications.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 2 is the options row and every other position is a memory row. This matches the
		// order the fragment fills its items: RAM, internal storage, options.
		return position == 2 ? R.layout.item_options : R.layout.item_memory_usage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Assistant and language clicks go to the presenter, which toggles state and calls
			// back into the view.
			case R.id.assistan_button:
				mPresenter.onAssistanButtonClick();
				break;
			case R.id.language_button:
				mPresenter.onLangButtonClick();
				break;
			case R.id.share_button:
				// Sharing needs no presenter: it sends the share message as plain text through a
				// send intent.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						mActivity.getString(R.string.share_message));
				mActivity.startActivity(sharingIntent);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The choice is saved first. Turning notifications off also cancels any shown memory
		// notification, using the id shared with the memory receiver.
		PrefsManager.setNotificationsStatus(mActivity, isChecked);
		if (isChecked) {
			Toast.makeText(mActivity, mActivity.getString(R.string.notifications_on),
					Toast.LENGTH_SHORT).show();
		} else {
			NotificationManager m = (NotificationManager) mActivity.getSystemService(
					Context.NOTIFICATION_SERVICE);
			m.cancel(MemoryBroadcastReceiver.NOTIFICATION_ID);
			Toast.makeText(mActivity, mActivity.getString(R.string.notifications_off),
					Toast.LENGTH_SHORT).show();
		}

	}

	// View holder for memory usage rows
	private static class MemoryViewHolder extends RecyclerView.ViewHolder {
		public final TextView usedMemory;
		public final TextView freeMemory;
		public final TextView totalMemory;
		public TextView title;
		public DonutProgress progress;

		/**
		 * Looks up the row's views once, so each bind only sets values.
		 */
		public MemoryViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title_textView);
			progress = (DonutProgress) itemView.findViewById(R.id.memory_progress);
			usedMemory = (TextView) itemView.findViewById(R.id.used_textView);
			freeMemory = (TextView) itemView.findViewById(R.id.free_textView);
			totalMemory = (TextView) itemView.findViewById(R.id.total_textView);
		}
	}

	// View holder for options row
	private static class OptionsViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public CheckBox notifications;
		public ImageButton assistantButton;
		public ImageButton langButton;
		public ImageButton shareButton;

		/**
		 * Caches the options row's title, checkbox and three buttons for binding.
		 */
		public OptionsViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title_textView);
			notifications = (CheckBox) itemView.findViewById(R.id.notifications_checkBox);
			assistantButton = (ImageButton) itemView.findViewById(R.id.assistan_button);
			langButton = (ImageButton) itemView.findViewById(R.id.language_button);
			shareButton = (ImageButton) itemView.findViewById(R.id.share_button);
		}
	}
}
