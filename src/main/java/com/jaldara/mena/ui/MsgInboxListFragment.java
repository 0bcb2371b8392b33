/*
 * Displays the inbox from InboxStore's cursor inside a HomeActivity. Every reload runs through one
 * chain: sendRefreshMessage posts what 3 to WeakHandler, which calls postLoadCursor, which posts
 * loadCursorAdapter to the same looper. The load is therefore deferred by two queue hops and is
 * dropped once the fragment is gone. onCreateView, onResume and a channel-10 event with what 11
 * start that chain. A row tap opens MsgInboxDetailActivity, whose result restores the selected row
 * or opens ReloadActivity. onDestroy unregisters from channel 10 and resets InboxManager.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.response.bean.MessageListResponse;
import com.jaldara.mena.ui.components.CustomTextView;

import java.lang.ref.WeakReference;

import app.util.AppLogger;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.InboxManager;
import app.util.ImageLoader;
import app.util.InboxStore;
import app.util.ObserverList;
import app.util.StringUtil;

/**
 * Inbox list. It loads rows from InboxStore's cursor, reloads when event channel 10 reports a
 * deletion, and opens the detail screen for a tapped row.
 */
public class MsgInboxListFragment extends Fragment implements
		AdapterView.OnItemClickListener, EventHandler {

	/**
	 * Request code for ReloadActivity; when that request returns, the host's back handling runs
	 * whatever the result code.
	 */
	private static final int REQUEST_CODE_RELOAD_ACTIVITY = 202;
	/**
	 * Set in onAttach and cleared in onDetach; eventNotify, onResume and onDestroyView dereference
	 * it, so they rely on the fragment being attached.
	 */
	private HomeActivity homeActivity;

	private ObserverList inboxChannel;

	private View rootView;
	private ListView listView;
	private CustomTextView emptyView; // empty text message
	private InboxCursorAdapter adapter;
	private Handler handler;
	private Message pendingMessage;

	/**
	 * Row to scroll to after loading; 0 until a detail result returns viewed_msg_position.
	 */
	private int selectedPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.msg_inbox_list_fragment, container, false);

		
		// The handler must exist before initListView, because initListView already posts the first
		// refresh through it.
		handler = new WeakHandler(this);
		initListView();
		registerForInboxEvents();

		// Obtain the shared Tracker instance.
		StarbucksApplication application = (StarbucksApplication) getActivity()
				.getApplication();
		Tracker tracker = application.getTracker(StarbucksApplication.TrackerType.APP_TRACKER);

		tracker.setScreenName("InboxListView");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	} // end onCreateView

	@Override
	public void onResume() {
		homeActivity.setToolbarMode(502);
		homeActivity.setTitle(getResources().getString(R.string.title_inbox_messages));
		sendRefreshMessage();
		refreshMessageData();
		super.onResume();
	}

	private void refreshMessageData() {
		InboxManager.getInstance().refresh();
	}

	private void initListView() {
		listView = (ListView) rootView.findViewById(R.id.listview);
		sendRefreshMessage();

	} // end initListView

	private void sendRefreshMessage() {
		// Message.obtain takes a pooled message aimed at the WeakHandler; what is set to 3, the
		// only code WeakHandler turns into a cursor load, and sendToTarget enqueues it.
		pendingMessage = Message.obtain(handler, 0);
		pendingMessage.what = 3;
		pendingMessage.sendToTarget();
	}

	// posts the list load to the current thread's queue
	private void postLoadCursor() {
		// A new Handler binds to the calling thread's looper, the one WeakHandler runs on, so the
		// load runs one queue pass later on that thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				loadCursorAdapter();
			}
		});
	}// end postLoadCursor

	private void loadCursorAdapter() {
		Cursor cursor = InboxStore.getCursor();

		// Create the list adapter and set it.
		if (cursor != null && getActivity() != null && cursor.getCount() > 0) {
			adapter = new InboxCursorAdapter(getActivity(), cursor, 0);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			// InboxManager shares this cursor. The selection is restored from the last detail
			// result.
			InboxManager.getInstance().setCursor(cursor);
			listView.setSelection(selectedPosition);
		} else {
			emptyView = (CustomTextView) rootView
					.findViewById(R.id.empty_message);
			listView.setEmptyView(emptyView);
		}
	} // end loadCursorAdapter

	// item in the inbox list is clicked
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		openMessageDetail(position);
	}

	private void openMessageDetail(int position) {
		// adapter is non-null here, because item clicks are wired only when an adapter is set. The
		// count becomes total_msg and the tapped position current_msg; request code 1 is matched
		// in onActivityResult.
		int totalMsg = adapter.getCount();
		FragmentActivity activity = getActivity();
		Intent intent = new Intent(activity, MsgInboxDetailActivity.class);
		intent.putExtra("total_msg", totalMsg);
		intent.putExtra("current_msg", position);
		getActivity().startActivityForResult(intent, 1);
	}// end openMessageDetail

	// registers for inbox list notifications
	public void registerForInboxEvents() {
		// The observer on channel 10 is removed by unregisterFromInboxEvents in onDestroy.
		inboxChannel = EventBus.getInstance().getOrCreate(
				10);
		inboxChannel.addObserver(this,
				500);
	}

	// unregisters from inbox list notifications
	public void unregisterFromInboxEvents() {
		inboxChannel = EventBus.getInstance().getOrCreate(
				10);
		inboxChannel.removeObserver(this);
	}

	@Override
	public int eventNotify(int what, Object object) {
		// Every channel-10 notification dismisses the host's progress indicator; what 11 queues a
		// reload and returns 2, and any other code returns 3.
		homeActivity.dismissProgress();
		switch (what) {

		// a message was deleted
		case 11:
			sendRefreshMessage();
			return 2;
		}

		return 3;
	}

	class InboxCursorAdapter extends CursorAdapter
			implements ImageLoader.ImageLoadListener {

		private LayoutInflater inflater = null;

		public InboxCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each row is rebuilt from InboxStore.getMessage at the cursor's current position; the
			// holder comes from the tag that newView set.
			MessageListResponse response = InboxStore.getMessage(cursor);
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.messageId = response.getId();

			String imageUrl = response.getArtworkURL();
			// With an empty URL the loader gets none: it drops the row's earlier load and shows
			// the placeholder.
			if (!StringUtil.isEmpty(imageUrl)) {
				ImageLoader.loadImage(context, imageUrl,
						R.drawable.ic_launcher, holder.artworkView, this);
			} else {
				ImageLoader.loadImage(context, null,
						R.drawable.ic_launcher, holder.artworkView, this);
			}
			holder.titleView.setText(response.getTitle());
			holder.subHeadView.setText(response.getSubHead());

			long date = response.getInDate();
			String timeString = InboxManager.getInstance().formatDate(date);
			holder.dateView.setText(timeString);
			String location = (String) holder.summaryView.getText();
			// getSummary must not return null. A summary longer than one character limits the
			// subhead to one line; an empty or one-character summary gives the subhead two lines.
			if (response.getSummary().length() > 1)
				holder.subHeadView.setLines(1);

			else
				holder.subHeadView.setLines(2);

			holder.summaryView.setText("" + response.getSummary());
			// set status icon
			if (!response.isStatus()) {
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon
						.setBackgroundResource(R.drawable.message_unread_status);
			} else { // read
				holder.statusIcon.setVisibility(View.GONE);
			}

		} // end bindView

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_item, parent, false);
			view.setTag(new ViewHolder(view));
			return view;
		}

		@Override
		public void onLoaded() {
		}

		@Override
		public void onFailed() {
		}

	} // end InboxCursorAdapter

	/**
	 * Caches a row's child views once per inflated row so bindView avoids findViewById; messageId
	 * holds the id of the message last bound to the row.
	 */
	static class ViewHolder {

		private long messageId;
		private ImageView artworkView;
		private CustomTextView titleView;
		private CustomTextView subHeadView;
		private CustomTextView summaryView;
		private TextView dateView;
		private ImageView statusIcon;

		public ViewHolder(View view) {
			artworkView = (ImageView) view.findViewById(R.id.msg_artwork);
			titleView = (CustomTextView) view.findViewById(R.id.msg_title);
			subHeadView = (CustomTextView) view.findViewById(R.id.msg_subhead);
			summaryView = (CustomTextView) view.findViewById(R.id.msg_summary);
			dateView = (TextView) view.findViewById(R.id.msg_date);
			statusIcon = (ImageView) view.findViewById(R.id.msg_status);
		}
	} // end ViewHolder

	/**
	 * Holds the fragment weakly, so a queued what 3 message does not keep a destroyed fragment
	 * alive; if the fragment was collected, the message is dropped.
	 */
	static class WeakHandler extends Handler {

		private final WeakReference<MsgInboxListFragment> fragmentRef;

		public WeakHandler(MsgInboxListFragment fragment) {
			fragmentRef = new WeakReference<MsgInboxListFragment>(fragment);
		} // end constructor

		@Override
		public void handleMessage(Message msg) {
			MsgInboxListFragment fragment = fragmentRef.get();
			switch (msg.what) {
			// load the inbox list
			case 3:
				if (fragment != null) {
					fragment.postLoadCursor();
				}
				break;

			}
		}
	}// end WeakHandler

	@Override
	public void onDestroy() {
		// Unregistering first stops channel-10 events from reaching a destroyed fragment;
		// InboxManager, which loadCursorAdapter handed the cursor, is then reset.
		unregisterFromInboxEvents();
		InboxManager.getInstance().reset();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 1:

			// Only an OK result with data updates the selection; a cancel or a missing intent
			// keeps the previous selectedPosition.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			if (data == null) {
				return;
			}

			selectedPosition = data.getIntExtra(
					"viewed_msg_position", 0);

			final boolean doReload = data.getBooleanExtra(
					"RELOAD_BUTTON_CLICKED_IN_WEBVIEW", false);
			// When the detail screen reports a reload request, ReloadActivity opens after the
			// viewed position has been stored.
			if (doReload) {
				startReloadActivity();
			}

			break;

		case REQUEST_CODE_RELOAD_ACTIVITY:
			getActivity().onBackPressed();
			break;

		}
	}// end onActivityResult

	private void startReloadActivity() {
		final Intent intent = new Intent(getActivity(),
				ReloadActivity.class);
		getActivity()
				.startActivityForResult(intent,
						REQUEST_CODE_RELOAD_ACTIVITY);

	} // end startReloadActivity

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity; otherwise the error is logged and the
		// ClassCastException is rethrown, failing the attach.
		try {
			homeActivity = (HomeActivity) activity;
		} catch (ClassCastException e) {
			AppLogger.error(getClass().getSimpleName(),
					"ShowDialog interface needs to be     implemented by Activity.");
			throw e;
		}
	} // end onAttach

	@Override
	public void onDetach() {
		super.onDetach();
		homeActivity = null;
	} // end onDetach

	@Override
	public void onDestroyView() {
		// Runs before onDetach, so homeActivity is still set when the progress indicator is
		// dismissed.
		homeActivity.dismissProgress();
		super.onDestroyView();
	} // end onDestroyView

} // end class MsgInboxListFragment
