/*
 * Card-adding screen: inflates a form with a card number field, a nickname field and cancel and
 * add buttons, and registers itself as their click listener.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomEditText;
import com.jaldara.mena.ui.components.SBCardNumberEditText;

/**
 * Activity to add a card.
 *
 */
public class AddStarbucksCardActivity extends Activity implements View.OnClickListener {
	
	// Buttons
	private CustomButton cancelButton;
	private CustomButton addButton;
	
	// EditText Fields
	private SBCardNumberEditText cardNumberEditText;
	private CustomEditText cardNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_starbucks_card);
		// Runs after setContentView, because findViewById only finds views once the layout is
		// inflated.
		bindViews();
	}
	
	private void bindViews() {
		cancelButton = (CustomButton)findViewById(R.id.cancel_button);
		// Each button is wired only if the layout has it, so a missing id leaves that button's
		// field null instead of throwing.
		if (null != cancelButton) {
			cancelButton.setOnClickListener(this);
		}
		
		addButton = (CustomButton)findViewById(R.id.add_button);
		if (null != addButton) {
			addButton.setOnClickListener(this);
			addButton.setEnabled(true);
		}
		cardNumberEditText = (SBCardNumberEditText)findViewById(R.id.card_number_edit_text);
		cardNameEditText = (CustomEditText)findViewById(R.id.card_nick_name_edit_text);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button has a case, and it closes the activity.
		switch (v.getId()) {
		case R.id.cancel_button:
			finish();
			break;
		}
	}
}
