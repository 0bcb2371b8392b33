/*
 * Base for screens without a drawer: inflates a shared layout with two fragment frames and an
 * optional toolbar with a title and back and close buttons. A subclass chooses in onCreate:
 * calling super.onCreate leaves the toolbar hidden, while initWithTitle or initWithTitleRes show
 * it, and both of those call the parent's onCreate themselves. showFragment puts one fragment into
 * the middle or the left frame according to a layout mode set beforehand. updateToolbarButtons
 * switches between a share button and a previous/next bar, and setPageIndicator and
 * updatePageButtons keep that bar in step with a zero-based page position.
 */
package com.jaldara.mena.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.GetNearestStore;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.fragments.MsgInboxDetailFragment;


public class BaseActivityWithoutDrawer extends BaseStarBucksActivity implements View.OnClickListener {

	private CustomTextView titleText;
    private Toolbar toolbar;
    private LinearLayout paginationBar;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView shareButton;
    private ImageView backButton; 
    private ImageView closeButton; 
    private GetNearestStore nearestStore;
    /**
     * Defaults to 0, which showFragment treats like any value other than 505, so the left frame is
     * used.
     */
    private int layoutMode;
    
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_layout);
		setupToolbar("", false);
	}
	
	protected void initWithTitle(Bundle savedInstanceState, String title) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_layout);
		setupToolbar(title, true);
	}
	
	protected void initWithTitleRes(Bundle savedInstanceState, int titleRes) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_layout);
		setupToolbar(getString(titleRes), true);
	}
	
	/**
	 * Reads the layout mode at call time, so setLayoutMode must come first. replace swaps out
	 * whatever fragment the chosen frame held, and only that frame stays visible.
	 */
	protected void showFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FrameLayout middleFrame = (FrameLayout) findViewById(R.id.base_screen_middle_frame);
		FrameLayout leftFrame = (FrameLayout) findViewById(R.id.base_screen_left_frame);
		
		int layoutMode = getLayoutMode();

		// layout mode 505 shows the fragment in the middle frame
		if (layoutMode == 505) {
			leftFrame.setVisibility(View.GONE);
			middleFrame.setVisibility(View.VISIBLE);
			fragmentTransaction.replace(R.id.base_screen_middle_frame, fragment);
		} else {
			middleFrame.setVisibility(View.GONE);
			leftFrame.setVisibility(View.VISIBLE);
			fragmentTransaction.replace(R.id.base_screen_left_frame, fragment);
		}

		fragmentTransaction.commit();
	}
	 
	private void setupToolbar(String title, boolean needsToolbar) {
		// Shows the shadow and toolbar together and routes back and close clicks to onClick.
		if (needsToolbar) {
			findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
			toolbar = (Toolbar) findViewById(R.id.action_bar);
			toolbar.setVisibility(View.VISIBLE);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false); 
			toolbar.setContentInsetsAbsolute(0, 0);
			
			titleText = (CustomTextView)toolbar.findViewById(R.id.other_screen_title);
	        titleText.setText(title);
	        
	        backButton = (ImageView)toolbar.findViewById(R.id.back_button);
	        backButton.setOnClickListener(this);
	        
	        closeButton = (ImageView)toolbar.findViewById(R.id.close_button);
	        closeButton.setOnClickListener(this);
		} else {
			findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
			toolbar = (Toolbar) findViewById(R.id.action_bar);
			toolbar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_share_icon:
			final String shareText = getResources().getString(R.string.share_text);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is built from the nearest store's id, so setNearestStore must have
            // been called before the share button is shown.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.store-locator.example/store/" + getNearestStore().getStore().getId());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, shareText));
			break;

		case R.id.d_previous_icon:
			// Previous and next assume the activity is a MsgInboxDetailActivity; the cast throws
			// in any other subclass.
			MsgInboxDetailActivity minboxFragment = (MsgInboxDetailActivity) this;
			((MsgInboxDetailFragment) minboxFragment.getDetailFragment()).showPreviousMessage();
			break;

		case R.id.d_next_icon:
			MsgInboxDetailActivity ninboxFragment = (MsgInboxDetailActivity) this;
			((MsgInboxDetailFragment) ninboxFragment.getDetailFragment()).showNextMessage();
			break;
			
		case R.id.back_button:
		case R.id.close_button:
			// A compose-gift screen runs its own back handling; any other screen simply finishes.
			if (this instanceof ComposeGiftActivity) {
				((ComposeGiftActivity)this).handleBackPress();
			} else {
				finish();
			}
			break;
			
		default:
			break;
		}
	}
	
	public int getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}
	
	public void updateToolbarButtons(final int mode) {
		// Looks up the toolbar views on every call and must run before updatePageButtons, which
		// uses previousButton and nextButton assigned here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareButton = (ImageView) toolbar.findViewById(R.id.d_share_icon);
				paginationBar = (LinearLayout) toolbar.findViewById(R.id.pagination_layout);
				previousButton = (ImageView) toolbar.findViewById(R.id.d_previous_icon);
				nextButton = (ImageView) toolbar.findViewById(R.id.d_next_icon); 
				switch (mode) {
				// Mode 511 shows share and hides pagination, mode 515 does the reverse, and any
				// other value hides both.
				case 511:
					paginationBar.setVisibility(View.GONE);
					shareButton.setVisibility(View.VISIBLE);
					shareButton.setOnClickListener(BaseActivityWithoutDrawer.this);
					break;
				case 515:
					paginationBar.setVisibility(View.VISIBLE);
					previousButton.setOnClickListener(BaseActivityWithoutDrawer.this);
					nextButton.setOnClickListener(BaseActivityWithoutDrawer.this);
					shareButton.setVisibility(View.GONE);
					shareButton.setOnClickListener(null);
					break;
				default:
					shareButton.setVisibility(View.GONE);
					shareButton.setOnClickListener(null);
					paginationBar.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	public GetNearestStore getNearestStore() {
		return nearestStore;
	}

	public void setNearestStore(GetNearestStore nearestStore) {
		this.nearestStore = nearestStore;
	}
	
	/**
	 * position is zero-based and maxposition is the page count; a disabled button is drawn at half
	 * opacity.
	 */
	public void updatePageButtons(int position, int maxposition) {
		// Checked first, so a single page disables both buttons even though position is 0.
		if (maxposition == 1) {
			nextButton.setEnabled(false);
			previousButton.setEnabled(false);
			previousButton.setAlpha((float) 0.5);
			nextButton.setAlpha((float) 0.5);
		} else if (position == 0) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);
			previousButton.setAlpha((float) 0.5);
			nextButton.setAlpha((float) 1);
		} else if (position == maxposition - 1) {
			nextButton.setEnabled(false);
			previousButton.setEnabled(true);
			nextButton.setAlpha((float) 0.5);
			previousButton.setAlpha((float) 1);
		} else {
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
			previousButton.setAlpha((float) 1);
			nextButton.setAlpha((float) 1);
			// Only this branch sets the arrow backgrounds.
			previousButton.setBackgroundResource(R.drawable.left_arrow);
			nextButton.setBackgroundResource(R.drawable.right_arrow);
		}
	}

	public void setPageIndicator(int position, int maxposition) {
		// Shows a one-based page number: position 0 of 4 passes 1 and 4 to the format string.
		String currentPostion = getString(R.string.compose_gift_page_indicator,
				(position + 1), maxposition);
		// Writes into the toolbar title view, replacing the screen title.
		CustomTextView pageIndicator = (CustomTextView) findViewById(R.id.other_screen_title);
		pageIndicator.setText(currentPostion);
		updatePageButtons(position, maxposition);
	}
}
