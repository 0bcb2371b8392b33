/*
 * Base for screens with a navigation drawer: builds a toolbar and a side drawer, and lets
 * subclasses react to drawer rows and toolbar icons. onCreate applies the locale, inflates the
 * shared layout, then sets up the toolbar before the drawer, whose toggle is built from the
 * toolbar. A tap on a drawer row only records its position, and the drawer's close callback later
 * hands it to the subclass's onDrawerItemSelected. While the drawer is open the toolbar title is
 * swapped for the app name and put back on close. setToolbarMode chooses which toolbar icons are
 * shown and clickable, and onClick dispatches them.
 */
package com.jaldara.mena.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.jaldara.mena.R;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.fragments.PayBaseFragment;

import java.lang.reflect.Field;

import app.util.OptionsAdapter;
import app.util.AppHelper;
import app.util.LocaleHelper;
import app.util.LocationStore;
import app.util.StringUtil;

public  abstract class BaseActivity extends BaseStarBucksActivity implements View.OnClickListener {

	/**
	 * Null until showTitle runs; the drawer callbacks check for this.
	 */
	private CustomTextView titleText;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private LinearLayout drawerContent;
    private ListView drawerList;
    private OptionsAdapter menuAdapter;
    private ImageView menuButton;
    private ImageView homeButton;
    private ImageView storesButton;
    private Toolbar toolbar;
    /**
     * The title shown before the drawer opened, restored when it closes.
     */
    private String savedTitle;
    private String subtitle;
    private CustomTextView subtitleText;
    /**
     * Drawer row tapped while the drawer was open; -1 means none is pending.
     */
    private int selectedPosition = -1;
    protected boolean customUrlMode;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleHelper.applyLocale();
		setContentView(R.layout.activity_base);
		initToolbar();
		// Must follow initToolbar: the drawer toggle is built from the toolbar field, which would
		// still be null otherwise.
		initDrawer();
		disablePermanentMenuKey(this);
	}
	
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        // Hides the built-in title so only the custom title view in the toolbar shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        ImageView menuIcon = (ImageView)toolbar.findViewById(R.id.d_menu_icon);
    	menuIcon.setOnClickListener(this);
	}
	
	/**
	 * Requires onCreate to have run, because it looks up its views in the toolbar.
	 */
	protected void showTitle(String title, String subtitle) {
        titleText = (CustomTextView)toolbar.findViewById(R.id.title);
        titleText.setText(title);
        subtitleText = (CustomTextView)toolbar.findViewById(R.id.subtitle);
        if (!StringUtil.isEmpty(subtitle)) {
        	subtitleText.setVisibility(View.VISIBLE);
        	// The subtitle is stored only when it is non-empty; an empty or null value hides the
        	// view but keeps the previous text in the field.
        	this.subtitle = subtitle;
        	showSubtitle();
        } else {
        	subtitleText.setVisibility(View.GONE);
        }
	}
	
	private void clearSubtitle() {
		// Acts only while the subtitle view is visible, so a hidden subtitle stays hidden when the
		// drawer opens or closes.
		if (subtitleText.getVisibility() == View.VISIBLE) {
			subtitleText.setText("");
		}
	}
	
	private void showSubtitle() {
		if (subtitleText.getVisibility() == View.VISIBLE) {
			subtitleText.setText(subtitle);
		}
	}
	
	@Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
	
	protected void openDrawer() {
		if (drawerLayout != null) {
			drawerLayout.openDrawer(drawerContent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item toggles the drawer: it closes it if open and opens it otherwise.
		switch (item.getItemId()) {
		case android.R.id.home:
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			View drawerContent = BaseActivity.this.findViewById(R.id.drawer_content);
			if (drawerLayout.isDrawerOpen(drawerContent)) {
				drawerLayout.closeDrawer(drawerContent);
			} else {
				drawerLayout.openDrawer(drawerContent);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	protected boolean isDrawerOpen() {
		// Valid only after onCreate, because drawerLayout and drawerContent are set in initDrawer.
		return drawerLayout.isDrawerOpen(drawerContent);
	}
	
	private void disablePermanentMenuKey(FragmentActivity activity) {
		try {
			// Uses reflection to set ViewConfiguration's private permanent-menu-key flag to false
			// for this context's configuration.
			ViewConfiguration config = ViewConfiguration.get(activity);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called from onDrawerClosed with a null parent and id -1; pos is the tapped row, and view is
	 * the drawer view, not the row.
	 */
	abstract protected void onDrawerItemSelected(AdapterView<?> parent, View view, int pos, long id);
    	
	/**
	 * Changes what onDrawerClosed restores, but opening the drawer overwrites it with the current
	 * title.
	 */
	protected void setSavedTitle(String savedTitle) {
    	this.savedTitle = savedTitle;
    }
	
	public  void setDrawerItemChecked(int pos) {
        if (drawerList != null) {
        	drawerList.setItemChecked(pos, true);
        }
    }
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.d_menu_icon:
			drawerLayout.openDrawer(drawerContent);
			break;

		case R.id.d_home_icon:
			// Assumes the activity is a HomeActivity; the cast throws in any other subclass.
			HomeActivity hviewController = (HomeActivity) this;
			if (null != hviewController)
				hviewController.showFragment(5, true);
			break;

		case R.id.d_stores_icon:
			// The store list opens only once a nearest store is known; otherwise the tap is
			// ignored.
			if (LocationStore.getInstance().getNearestStore() != null) {
				Intent intent = new Intent(this, StoresListActivity.class);
				this.startActivity(intent);
			}
			break;

		case R.id.d_popup_menu_icon:
			showPopupMenu();
			break;

		default:
			break;
		}
	}
	
	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerContent);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only leaves the screen when the drawer is already
		// closed.
		if (drawerLayout.isDrawerOpen(drawerContent)) {
			closeDrawer();
		} else {
			super.onBackPressed();
		}
	}
	
	public void initDrawer() {
		drawerContent = (LinearLayout) findViewById(R.id.drawer_content);
		drawerList = (ListView) findViewById(R.id.d_left_drawer);
		// In an Arabic locale the list's scrollbar moves to the left side.
		if (AppHelper.isArabicLocale()) {
			drawerList.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		int color = getResources().getColor(R.color.drawer_scrim_color);
		drawerLayout.setScrimColor(color);
		menuAdapter = new OptionsAdapter(BaseActivity.this, R.layout.drawer_list_item);
		drawerList.setAdapter(menuAdapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {

	        	// The row is only remembered here; it is handled after the drawer has closed.
	        	selectedPosition = position;
	            closeDrawer();
	        }
	    });

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View v) {
				super.onDrawerOpened(v);
				// Clears any stale selection so only a row tapped during this opening is
				// dispatched.
				selectedPosition = -1;
				if (null != titleText) {
					savedTitle = (String) titleText.getText();
					titleText.setText(getString(R.string.app_name));
					clearSubtitle();
				}
				menuAdapter.notifyDataSetChanged();
			}

			@Override
			public void onDrawerClosed(View v) {
				if (null != titleText && null != savedTitle) {
					titleText.setText(savedTitle);
					showSubtitle();
				}
				if (selectedPosition != -1) {
		            // Example: tapping row 3 sets selectedPosition to 3, the close calls
		            // onDrawerItemSelected with 3, and the reset to -1 keeps a later close from
		            // sending it again.
		            onDrawerItemSelected(null, v, selectedPosition, -1);
		            selectedPosition = -1;
		        }
				super.onDrawerClosed(v);
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();
		// The toggle's own indicator is disabled, so the drawer is opened from the custom menu
		// icon wired in initToolbar.
		drawerToggle.setDrawerIndicatorEnabled(false);
	}
	
	public void setToolbarMode(final int mode) {
		// Posted to the UI thread so fragments can call it from any thread; on the UI thread it
		// runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Mode values with no case leave the icons as they are.
				switch (mode) {
				// Shows the popup-menu and home icons and hides stores; this also sets menuButton,
				// which showPopupMenu uses as the popup's anchor.
				case 500:
					menuButton =  (ImageView)toolbar.findViewById(R.id.d_popup_menu_icon);
					menuButton.setOnClickListener(BaseActivity.this);
					menuButton.setVisibility(View.VISIBLE);
                    
					homeButton = (ImageView) toolbar.findViewById(R.id.d_home_icon);
					homeButton.setOnClickListener(BaseActivity.this);;
					homeButton.setVisibility(View.VISIBLE);
                    
					storesButton = (ImageView) toolbar.findViewById(R.id.d_stores_icon);
					storesButton.setOnClickListener(BaseActivity.this);;
					storesButton.setVisibility(View.GONE);
					break;
					
				// Shows only the stores icon and clears the listeners of the other two.
				case 501:
					menuButton =  (ImageView)toolbar.findViewById(R.id.d_popup_menu_icon);
					menuButton.setOnClickListener(null);
					menuButton.setVisibility(View.GONE);
                    
					homeButton = (ImageView) toolbar.findViewById(R.id.d_home_icon);
					homeButton.setOnClickListener(null);
					homeButton.setVisibility(View.GONE);
                    
					storesButton = (ImageView) toolbar.findViewById(R.id.d_stores_icon);
					storesButton.setOnClickListener(BaseActivity.this);
					storesButton.setVisibility(View.VISIBLE);
					break;
					
				// Hides all three icons and clears all listeners.
				case 502:
				case 503:
				case 513:
				case 516:
					menuButton =  (ImageView)toolbar.findViewById(R.id.d_popup_menu_icon);
					menuButton.setOnClickListener(null);
					menuButton.setVisibility(View.GONE);
                    
					homeButton = (ImageView) toolbar.findViewById(R.id.d_home_icon);
					homeButton.setOnClickListener(null);;
					homeButton.setVisibility(View.GONE);
                    
					storesButton = (ImageView) toolbar.findViewById(R.id.d_stores_icon);
					storesButton.setOnClickListener(null);;
					storesButton.setVisibility(View.GONE);
					break;
				} 
			}
		});
	}
	
	// The fragments also set the toolbar mode under this name.
	public void onAction(int mode) {
		setToolbarMode(mode);
	}

	// ... and hide the progress dialog under this one.
	public void hideLoading() {
		dismissProgress();
	}

	private void showPopupMenu() {
		// Anchored to menuButton, which is set only by the toolbar methods, so this runs after the
		// popup icon has been shown.
		PopupMenu popup = new PopupMenu(BaseActivity.this, menuButton);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.pay_home_popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				switch (item.getItemId()) {
				case R.id.change_card:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Assumes a HomeActivity whose current fragment is a PayBaseFragment;
							// both casts throw otherwise.
							PayBaseFragment currentFragment = (PayBaseFragment)((HomeActivity)BaseActivity.this).getCurrentFragment();
							currentFragment.resetCardDetails();
						}
					});
					break;
				default:
					break;
				}
				// Returns true for every item, so each click counts as handled.
				return true;
			}
		});
		popup.show();
	}
	
	/**
	 * Same result as modes 502, 503, 513 and 516, but it runs directly rather than being posted,
	 * so it must be called on the UI thread.
	 */
	public void hideToolbarButtons() {
		menuButton =  (ImageView)toolbar.findViewById(R.id.d_popup_menu_icon);
		menuButton.setOnClickListener(null);
		menuButton.setVisibility(View.GONE);
        
		homeButton = (ImageView) toolbar.findViewById(R.id.d_home_icon);
		homeButton.setOnClickListener(null);;
		homeButton.setVisibility(View.GONE);
        
		storesButton = (ImageView) toolbar.findViewById(R.id.d_stores_icon);
		storesButton.setOnClickListener(null);;
		storesButton.setVisibility(View.GONE);
	}
}
