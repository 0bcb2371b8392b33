/*
 * Collects a gift recipient's email address and a message, then returns them to the calling
 * activity as a result. The address is typed or chosen as a contact chip in the first field and
 * must be repeated in the second. Every text or chip change calls updateSendButton, which gates
 * the send button. On send, submitGift cleans and validates the address and writes it, the message
 * and any chip's fields into the result intent. When the screen reopens, restoreRecipients
 * rebuilds the chip from those same extras. Contact lookups depend on the READ_CONTACTS permission
 * and the check-contact preference, both handled in onAttach.
 */
package com.jaldara.mena.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEntry;
import com.jaldara.mena.R;
import com.jaldara.mena.ui.GiftAddNameMessage;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.components.RecipientEditTextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.PermissionUtil;

public class GiftAddNameMessageFragment extends Fragment implements View.OnClickListener, TextWatcher {

	private View rootView;
	private GiftAddNameMessage activity;
	private RecipientEditTextView recipientView, secondRecipientView;
	private CustomTextView characterCountView;
	private CustomButton cancelButton, sendButton;
	private CustomEditText messageEditText;
	
	private String giftMessage, giftMailAddress;

	/**
	 * Only used for its postDelayed call; it runs on the thread that created it, here the main
	 * thread during onCreate.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Assumes the launching intent exists; only its extras bundle is null-checked.
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			giftMailAddress = bundle.getString("gift_mail_address");
			giftMessage = bundle.getString("gift_message");
		}
		// Waits 500 ms because restoreRecipients writes to recipientView, which only exists once
		// onCreateView has run initViews.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Bundle extras = activity.getIntent().getExtras();
				
				// On Android M and above, chips are restored only when the check-contact
				// preference is set. Below M, they are always restored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {		
					if(AppPrefs.isCheckContact())
						restoreRecipients(extras);
				} else {
					restoreRecipients(extras);
				}
				
			}
		}, 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_gift_name_message, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);
		activity = (GiftAddNameMessage) getActivity();
		// If the preference is unset or permission is already granted, requestContactsPermission
		// asks only when it is missing. If the preference is set but permission is denied, the
		// preference is cleared instead, which also stops chip restoring on M and above.
		if (!AppPrefs.isCheckContact() || hasReadContactsPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
			requestContactsPermission();
		} else {
			AppPrefs.setCheckContact(false);
		}
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	/**
	 * Numeric keys "1" to "14" must match those written in submitGift. Without extras or a contact
	 * flag, the plain address text is restored instead.
	 */
	private void restoreRecipients(Bundle bundle) {

		if (bundle != null && bundle.getBoolean("is_gift_contact_address") == true) {
			long contactId = bundle.getLong("1");
			long dataId = bundle.getLong("2");
			String destination = bundle.getString("3", "");
			String destinationLabel = bundle.getString("4", "");
			int destinationType = bundle.getInt("5");
			String displayName = bundle.getString("6", "");
			int entryType = bundle.getInt("7");
			byte[] photoBytes = bundle.getByteArray("8");
			String photoThumbnailUri = bundle.getString("9");
			boolean isFirstLevel = bundle.getBoolean("10", false);
			boolean isGalContact = bundle.getBoolean("11", false);
			boolean isSelectable = bundle.getBoolean("12", false);
			boolean isSeparator = bundle.getBoolean("13", false);
			boolean isValid = bundle.getBoolean("14", false);
			Uri uri = Uri.parse(photoThumbnailUri);
			// Only the display name, destination, destination type and label, contact id, data id,
			// thumbnail string and validity flag feed the rebuilt entry.
			RecipientEntry recipientEntry = RecipientEntry.constructTopLevelEntry(displayName, 40, destination, destinationType, destinationLabel, contactId, null, dataId, photoThumbnailUri, isValid, null);
			Set<RecipientEntry> recipient = new HashSet<RecipientEntry>();
			recipient.add(recipientEntry);
			recipientView.setChosenRecipients(recipient);
		} else {
			recipientView.setText(giftMailAddress);
		}
		// Places the caret after the restored text so further typing appends.
		recipientView.setSelection(recipientView.getText().length());
	}

	private void initViews() {

		cancelButton = (CustomButton) rootView.findViewById(R.id.btn_cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}

		sendButton = (CustomButton) rootView.findViewById(R.id.btn_send);
		if (sendButton != null) {
			sendButton.setOnClickListener(this);
			// Starts disabled; only updateSendButton turns it on.
			sendButton.setEnabled(false);
		}

		characterCountView = (CustomTextView) rootView.findViewById(R.id.tv_character_count);
		messageEditText = (CustomEditText) rootView.findViewById(R.id.et_message_body);
		// Set before the listener is attached, so the counter does not reflect the restored
		// message until the next edit.
		messageEditText.setText(giftMessage);
		messageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Counts down from 160 with no clamp: 25 characters shows "135/160" and 170 shows
				// "-10/160".
				int count = 160 - s.toString().length();
				String charCount = count + "/160";
				characterCountView.setText(charCount);
			}

		});

		setupRecipientView();
		setupSecondRecipientView();
		
	}

	@Override
	public void onResume() {
		
		super.onResume();

	}

	public static boolean hasReadContactsPermission(Context context, String permission) {
		// Below M, permissions are granted at install time, so the check always passes; a null
		// context or permission also counts as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context == null || permission == null) {
				return true;
			}
			if (PermissionUtil.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Requests the Read Contacts permission if it has not been granted yet.
	 */
	private void requestContactsPermission() {

		if (!hasReadContactsPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
			// Request code 2 identifies this request when the permission result comes back to the
			// activity.
			PermissionUtil.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_CONTACTS }, 2);
		}
	}
	
	private void setupRecipientView() {
		
		recipientView = (RecipientEditTextView) rootView.findViewById(R.id.et_to);
		// Rfc822Tokenizer splits the field's text into address tokens for the chip view.
		recipientView.setTokenizer(new Rfc822Tokenizer());
		recipientView.setAdapter(new BaseRecipientAdapter(BaseRecipientAdapter.QUERY_TYPE_EMAIL, activity) {
		});
		// Chip changes are reported separately from text edits, so both paths call
		// updateSendButton.
		recipientView.setChipListener(new RecipientEditTextView.IChipListener() {
			@Override
			public void onDataChanged() {
				updateSendButton();
			}
		});
		// The fragment itself is the text watcher for both fields, so onTextChanged must work out
		// which field changed.
		recipientView.addTextChangedListener(this);
	}
	
	private void setupSecondRecipientView() {
		
		secondRecipientView = (RecipientEditTextView) rootView.findViewById(R.id.et_second_to);
		secondRecipientView.setTokenizer(new Rfc822Tokenizer());
		secondRecipientView.setAdapter(new BaseRecipientAdapter(BaseRecipientAdapter.QUERY_TYPE_EMAIL, activity) {
		});
		secondRecipientView.setChipListener(new RecipientEditTextView.IChipListener() {
			@Override
			public void onDataChanged() {
				updateSendButton();
			}
		});
		secondRecipientView.addTextChangedListener(this);
	}
	
	// The send button is enabled only when both address fields are valid and identical
	private void updateSendButton() {
		String firstRecipient = recipientView.getText().toString();
		boolean isFirstAddressValid = AppUtils.getInstance().isValidEmail(firstRecipient) || (recipientView.getChosenRecipients() != null && recipientView.getChosenRecipients().size() > 0);
		String secondRecipient = secondRecipientView.getText().toString();
		boolean isSecondAddressValid = AppUtils.getInstance().isValidEmail(firstRecipient) || (secondRecipientView.getChosenRecipients() != null && secondRecipientView.getChosenRecipients().size() > 0);
		if(isFirstAddressValid && isSecondAddressValid && firstRecipient.equals(secondRecipient)) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {

		int i = v.getId();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before either action so it does not stay open as the activity
		// finishes or shows an error.
		imm.hideSoftInputFromWindow(recipientView.getWindowToken(), 0);
		switch (i) {

			case R.id.btn_cancel:
				activity.finish();
				break;
			case R.id.btn_send:
				submitGift();
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String address = s.toString().trim();
		// Only one address is allowed, so text typed after a comma is deleted again
		if(address.contains(",") && address.length() >  address.indexOf(",") + 1) {
			InputConnection inputConnection; 
			// The deletion goes to whichever field has focus, taken to be the one being edited.
			if(recipientView.isFocused()) {
				inputConnection = new BaseInputConnection(recipientView, true);
			} else {
				inputConnection = new BaseInputConnection(secondRecipientView, true);
			}
	        inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		} else {
			updateSendButton();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void submitGift() {

		String giftMessage = messageEditText.getText().toString();

		Intent data = new Intent();
		String address = null;
		RecipientEntry recipientEntry = null;
		try {
			// If getChosenRecipients returns null, the iterator call throws, and the catch below
			// falls back to the typed text.
			recipientEntry = getLastChosenRecipient();
			if (recipientEntry != null) {
				address = recipientEntry.getDestination();

				// Keys "1" to "14" are read back in the same order by restoreRecipients.
				data.putExtra("1", recipientEntry.getContactId());
				data.putExtra("2", recipientEntry.getDataId());
				data.putExtra("3", recipientEntry.getDestination());
				data.putExtra("4", recipientEntry.getDestinationLabel());
				data.putExtra("5", recipientEntry.getDestinationType());
				data.putExtra("6", recipientEntry.getDisplayName());
				data.putExtra("7", recipientEntry.getEntryType());
				data.putExtra("8", recipientEntry.getPhotoBytes());
				// An empty string is stored when there is no thumbnail, so restoreRecipients
				// always finds a string under "9".
				data.putExtra("9", recipientEntry.getPhotoThumbnailUri() != null ? recipientEntry.getPhotoThumbnailUri().toString() : "");
				data.putExtra("10", recipientEntry.isFirstLevel());
				data.putExtra("11", recipientEntry.getDirectoryId() != null);
				data.putExtra("12", recipientEntry.isSelectable());
				data.putExtra("13", recipientEntry.isSeparator());
				data.putExtra("14", recipientEntry.isValid());
			} else {
				address = recipientView.getText().toString();
			}
		} catch (Exception e) {
			address = recipientView.getText().toString();
		}
		address = address.replace("<", "").replace(">", "").replace(",", "").replace(" ", "");
		if (!AppUtils.getInstance().isValidEmail(address)) {
			// An invalid address shows error 1008 and leaves the screen open with no result set.
			activity.showError(1008);
			return;
		}
		// Locale.ROOT keeps lowercasing independent of the device language.
		data.putExtra("gift_mail_address", address.toLowerCase(Locale.ROOT));
		data.putExtra("gift_message", giftMessage);
		if (recipientEntry != null) {
			// This flag tells restoreRecipients whether to rebuild a chip or just restore the
			// plain address text.
			data.putExtra("is_gift_contact_address", true);
		} else {
			data.putExtra("is_gift_contact_address", false);
		}
		activity.setResult(1001, data);
		activity.finish();
	}
	
	private RecipientEntry getLastChosenRecipient() {
		RecipientEntry lastChosenRecipientEntry = null;
		Collection<RecipientEntry> chipsCollection = recipientView.getChosenRecipients();
		Iterator<RecipientEntry> iterator = chipsCollection.iterator();
		// Walks the whole collection to keep only the last chip; an empty collection gives null.
		while (iterator.hasNext()) {
			lastChosenRecipientEntry = iterator.next();
		}
		return lastChosenRecipientEntry;
	}
}
