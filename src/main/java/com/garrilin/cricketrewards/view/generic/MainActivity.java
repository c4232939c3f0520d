/*
 * Runs the app's main screen: a ViewPager whose pages 0 to 4 are kept in step with five TabHost
 * tabs, an action bar with back and info buttons, two loading overlays, and the session callbacks
 * that pass server responses to the venue, gift box, check-in, tracking and report managers.
 * Location drives setup. The Google API client is built in onCreate and connected in onStart, and
 * location updates begin only once checkLocationPermission or a permission grant calls
 * startLocationService. The first fix, from startLocationService or onLocationChanged, calls
 * initAll, which fetches venues, refreshes user data and starts the geofence service and check-in
 * tracking. Venue requests go through fetchVenues and refreshMap, which act only while
 * venueManager.fetchTimestamp is 0, and this class sets it back to 0 only in onDestroy. The
 * loading views, fragment manager and managers are static, so each new instance's onCreate rebinds
 * them for the static setMainLoading and for other code.
 */
package com.garrilin.cricketrewards.view.generic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.managers.AppPathsManager;
import com.garrilin.cricketrewards.managers.CheckInManager;
import com.garrilin.cricketrewards.managers.GiftBoxManager;
import com.garrilin.cricketrewards.managers.ReportManager;
import com.garrilin.cricketrewards.managers.TrackingManager;
import com.garrilin.cricketrewards.managers.VenueManager;
import com.garrilin.cricketrewards.model.request.params.FetchType;
import com.garrilin.cricketrewards.model.venue.Venue;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.util.LoadingIndicator;
import com.garrilin.cricketrewards.util.PortalRegistry;
import com.garrilin.cricketrewards.view.details.DetailsFragment;
import com.garrilin.cricketrewards.view.earn.EarnFragment;
import com.garrilin.cricketrewards.view.maps.CheckInDialogFragment;
import com.garrilin.cricketrewards.view.maps.MapFragment;
import com.garrilin.cricketrewards.view.maps.MapListener;
import com.garrilin.cricketrewards.view.tabs.TabsFragment;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obvefen.api.AchievementData;
import com.obvefen.api.ObveFen;
import com.obvefen.api.User;
import com.obvefen.api.ext.ObveFenFragment;
import com.obvefen.api.geofence.GeofenceManager;
import com.obvefen.api.message.notification.data.NotificationMessage;
import com.obvefen.net.RequestType;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Registers itself for five kinds of callbacks: tab clicks, map refresh requests, Google API
 * client connection results, connection failures and fused location fixes.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener, MapListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/*
	 * UI
	 */
	static LinearLayout mainLoadingLayout;
	/**
	 * Static so that the static setMainLoading can reach them; each onCreate reassigns them to the
	 * views of the newest layout.
	 */
	static ImageView mainLoadingIcon;
	static TextView mainLoadingText;
	LinearLayout portalLoadingLayout;
	ImageView portalLoadingIcon;
	TextView portalLoadingText;
	/**
	 * Set only when createTabView builds a tab whose label is exactly "Claim"; otherwise it stays
	 * null, and onUserUpdated checks for that before updating the count.
	 */
	TextView claimBadgeCount;
	
	ActionBar actionBar;
	ImageView actionBarImage;
	TextView actionBarBackButton;
	Button actionBarInfoButton;
	RelativeLayout actionBarInfoLayout;
	
	ViewPager viewPager;
	PortalPagerAdapter pagerAdapter;
	/**
	 * Assigned in onCreate and used to show every dialog here and to look up the check-in dialog
	 * by its tag.
	 */
	public static FragmentManager fragmentManager;

	TabHost tabHost;
	ImageView tabBgEarn;
	ImageView tabBgAchievement;
	ImageView tabBgRewards;
	ImageView tabBgCheckin;
	ImageView tabBgRefer;

	/**
	 * Singletons fetched in onCreate and made public static so that code outside the activity can
	 * use the same instances.
	 */
	public static VenueManager venueManager;
	public static GiftBoxManager giftBoxManager;
	public static CheckInManager checkInManager;
	public static TrackingManager trackingManager;
	public static ReportManager reportManager;
	
	private AppEventsLogger eventLogger;
	
	/*
	 * GEOFENCE & LOCATION
	 */
	int accuracy;
	/**
	 * Non-null once restartLocationTimer has run, so onConnected also reads it as a sign that
	 * startLocationService has already been called.
	 */
	private CountDownTimer locationTimer;
	GoogleApiClient googleApiClient;
	/**
	 * previousLocation holds the fix before currentLocation, and onLocationChanged compares the
	 * two to measure movement.
	 */
	Location currentLocation;
	Location previousLocation;
	String lastUpdateTime;
	LocationRequest locationRequest;
	/**
	 * Set to true by initAll when its checks pass, and by onLocationChanged right after it calls
	 * initAll. It is cleared on logout.
	 */
	private boolean initialized;
	
	/*
	 * Fragments
	 */
	EarnFragment earnFragment;
	AchievementFragment achievementFragment;
	DetailsFragment detailsFragment;
	MapFragment mapFragment;
	TabsFragment tabsFragment;

	/*
	 * Push Notification
	 */
	NotificationMessage pendingNotification;

	/*
	 * Paths associated with the application.
	 */
	private AppPathsManager appPathsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved bundle stops the framework from restoring saved state,
		// such as old fragments, into this instance.
		super.onCreate(null);
		
		/*
		 * Rebirth activity.
		 */
		if (savedInstanceState != null) {
			// When the system recreates the activity, it restarts the flow at SplashActivity and
			// finishes this instance before any view or manager is set up. That leaves tabHost
			// null, which onDestroy checks.
			Intent rebirthIntent = new Intent(this, SplashActivity.class);
	    	startActivity(rebirthIntent);
            finish();
            return;
		}
		
		/*
		 * UI
		 */
		setContentView(R.layout.activity_main);
		
		if (needsSetup)
			setup();

		/*
		 * Manage actions when receiving push notification.
		 */
		// The pending notification is kept here and run from onResume.
		pendingNotification = session.getMessageManager().getPendingNotification(getIntent().getExtras());

		/*
		 * Action bar.
		 */
		actionBar = getSupportActionBar();
		// The custom layout set here supplies the back button, image, info button and info layout
		// that are looked up below.
		if ( actionBar != null ) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.mp_actionbar);
		}

		/*
		 * Fragments.
		 */
		fragmentManager = getSupportFragmentManager();
		// Fresh fragments for each instance. detailsFragment serves the back actions,
		// achievementFragment is refreshed in onUserUpdated, and mapFragment is put on page 3 by
		// refreshMap.
		earnFragment = new EarnFragment();
		achievementFragment = new AchievementFragment();
		detailsFragment = new DetailsFragment();
		mapFragment = new MapFragment();
		tabsFragment = new TabsFragment();

		/*
		 * Action bar.
		 */
		actionBarInfoLayout = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.mp_action_bar_info_layout);
		actionBarBackButton = (TextView) actionBar.getCustomView().findViewById(R.id.mp_action_bar_back_button);
		actionBarImage = (ImageView) actionBar.getCustomView().findViewById(R.id.mp_action_bar_imageView);
	    actionBarInfoButton = (Button) actionBar.getCustomView().findViewById(R.id.mp_action_bar_info_button);
	    
		// Stays empty until startLocationService or onLocationChanged records the time of a fix.
		lastUpdateTime = "";
		// Saved as a preference as well. onUserUpdated turns it to false when the user is no
		// longer registered, and onStart then skips refreshUserData.
		loggedIn = true;
		AppPreferences.setBooleanPref("is_local_logged_in", loggedIn);
		
		/*
		 * Build the location API client.
		 */
		buildGoogleApiClient();
		
		/*
		 * Init the facebook event logger.
		 */
		if (eventLogger == null) { eventLogger = AppEventsLogger.newLogger(this); }
		
		/*
		 * Init the paths associated with the application.
		 */
		appPathsManager = new AppPathsManager();
		
		venueManager = VenueManager.getInstance();
		giftBoxManager = GiftBoxManager.getInstance();
		checkInManager = CheckInManager.getInstance();
		trackingManager = TrackingManager.getInstance();
		reportManager = ReportManager.getInstance();
		// Only these two managers take the activity through init. The venue, tracking and report
		// managers are used as fetched.
		giftBoxManager.init(this);
		checkInManager.init(this);
		
		/*
		 * setup tabs
		 */
		tabHost = (TabHost)findViewById(R.id.tabHost);
	    
		/*
		 * Setup loading layout
		 */
		portalLoadingLayout = (LinearLayout) findViewById(R.id.portal_loading_layout);
		portalLoadingIcon = (ImageView) findViewById(R.id.portal_loading_icon);
		portalLoadingText = (TextView) findViewById(R.id.portal_loading_text);
		// The static main-loading views are rebound here, so setMainLoading draws on this
		// instance's layout, including when it is called from other classes.
		mainLoadingLayout = (LinearLayout) findViewById(R.id.main_loading_layout);
		mainLoadingIcon = (ImageView) findViewById(R.id.main_loading_icon);
		mainLoadingText = (TextView) findViewById(R.id.main_loading_text);
		
		/*
		 * pager adapter
		 */
		pagerAdapter = new PortalPagerAdapter(this, getSupportFragmentManager());

	    viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// A listener built with this activity follows swipes on the pager.
		viewPager.addOnPageChangeListener(new PagerChangeListener(this));
		
		/*
		 * UI
		 */
		actionBarInfoButton.setOnClickListener(this);
		actionBarBackButton.setOnClickListener(this);
		
		viewPager.setCurrentItem(0);
		// Cleared before any location work begins, so the first fix runs initAll.
		initialized = false;
		
		setupTabs();

		PortalRegistry.getInstance().attach(this);

		// The main loader starts hidden. initAll, refreshMap and onPortalUpdated show it again
		// while a venue fetch is in progress.
		setMainLoading(false, "");
		
		// The preference stays false until the earn welcome dialog has been shown once, so the
		// dialog and the switch that enables push notifications run only on that first pass.
		if (!AppPreferences.getBooleanPref("show_welcome_earn")) {
			WelcomeDialog.newInstance(WelcomeType.EARN.getValue()).show(fragmentManager, "welcome_dialog_earn");
			
			AppPreferences.setBooleanPref("show_welcome_earn", true);
			
			/*
			 * Enable push notifications the first time the earn welcome dialog is shown.
			 */
			session.getMessageManager().setPushNotificationEnabled(true);
			AppPreferences.setBooleanPref("push_notification_enable", true);
		}
		
		AppPreferences.log("MainActivity created.");
		AppPreferences.log("Total available memory: " + AppPreferences.getMaxMemoryMb() + "K");
		
	}

	/**
	 * Builds the five tab indicators, adds one tab for each pager page, and handles the rate-app
	 * counter. onCreate calls it after the pager is ready.
	 */
	private void setupTabs() {
		
		// A TabHost found by id must be set up before tabs are added to it.
		tabHost.setup();

		String tabLabel1 = getResources().getString(R.string.tab_earn);
		String tabLabel2 = getResources().getString(R.string.tab_achievement);
		String tabLabel3 = getResources().getString(R.string.tab_rewards);
		String tabLabel4 = getResources().getString(R.string.tab_checkin);
		String tabLabel5 = getResources().getString(R.string.tab_refer);
		
		// createTabView picks each icon by comparing the label text, so these labels must match
		// the literal strings it checks for.
		View tabView1 = createTabView(tabHost.getContext(), tabLabel1);
		View tabView2 = createTabView(tabHost.getContext(), tabLabel2);
		View tabView3 = createTabView(tabHost.getContext(), tabLabel3);
		View tabView4 = createTabView(tabHost.getContext(), tabLabel4);
		View tabView5 = createTabView(tabHost.getContext(), tabLabel5);

		tabBgEarn = (ImageView) tabView1.findViewById(R.id.tab_bg);
		tabBgAchievement = (ImageView) tabView2.findViewById(R.id.tab_bg);
		tabBgRewards = (ImageView) tabView3.findViewById(R.id.tab_bg);
		tabBgCheckin = (ImageView) tabView4.findViewById(R.id.tab_bg);
		tabBgRefer = (ImageView) tabView5.findViewById(R.id.tab_bg);

		// The earn tab is highlighted here because the tab change listener is added only after the
		// tabs. Any tab change made while tabs are added therefore never reaches onTabChanged.
		tabBgEarn.setImageDrawable(getResources().getDrawable(R.drawable.transparent_bg_tab));

		// Tab ids are the page indexes "0" to "4". onTabChanged parses them back into pager
		// positions, so a tab's order and its id must stay aligned.
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(0))
				.setIndicator(tabView1)
				.setContent(R.id.tab1));
	  
	  	tabHost.addTab(tabHost.newTabSpec(String.valueOf(1))
	  		.setIndicator(tabView2)
	  		.setContent(R.id.tab2));
	  	
	  	tabHost.addTab(tabHost.newTabSpec(String.valueOf(2))
		    .setIndicator(tabView3)
		    .setContent(R.id.tab3));
	  	
	  	tabHost.addTab(tabHost.newTabSpec(String.valueOf(3))
		    .setIndicator(tabView4)
		    .setContent(R.id.tab4));
	  	
	  	tabHost.addTab(tabHost.newTabSpec(String.valueOf(4))
		    .setIndicator(tabView5)
		    .setContent(R.id.tab5));
	  	
	  	tabHost.setBackgroundColor(getResources().getColor(R.color.primary_color));
	  	
	  	tabHost.setOnTabChangedListener(this);
	  	// A null divider removes the separators between tab indicators.
	  	tabHost.getTabWidget().setDividerDrawable(null);
	  
	  	tabHost.setCurrentTab(0);
	  	
	  	tabHost.addOnAttachStateChangeListener(new TabAttachListener(this));

	  	/*
	  	 * Logic for rate app dialog.
	  	 */
		int openAppTimes = AppPreferences.getIntPref("open_app_times");
		
		if (openAppTimes <= 5) {
			if (openAppTimes == 5) 
				new RateAppDialog().show(fragmentManager, "rate_app_dialog");
			openAppTimes++;
			AppPreferences.setIntPref("open_app_times", openAppTimes);
		}
	  	
	}
	
	/**
	 * Inflates one tab indicator and sets its label. The icon is chosen by matching the label
	 * against fixed English strings, so a label that matches none of them keeps the icon from the
	 * tab_item layout, and for the claim tab no badge view is captured.
	 */
	private View createTabView(final Context context, final String tabLabel) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
		
		TextView textView = (TextView) view.findViewById(R.id.tab_label);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
		
		switch (tabLabel) {
		case "Earn":
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_earn));
			break;
		case "Claim":
			// Only the claim tab's view contains the badge that onUserUpdated fills with the
			// unclaimed achievement count.
			claimBadgeCount = (TextView) view.findViewById(R.id.tab_badge_count);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_achievements));
			break;
		case "Rewards":
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_rewards));
			break;
		case "Check In":
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_checkin));
			break;
		case "Refer":
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_refer));
			break;
		default:
			break;
		}
		
		textView.setText(tabLabel);
		
		return view;
		
	}

	/**
	 * Runs when a tab is selected. It moves the pager to the matching page, highlights that tab,
	 * and applies the page's welcome dialog, back-button visibility, permission check and
	 * analytics event.
	 */
	@Override
	public void onTabChanged(String tabId) {
		
		// The tab id is the page index set in setupTabs, for example "3" for the check-in page.
		int page = Integer.parseInt(tabId);
		// The check stops a pager that is already on the page from being set again.
		if (viewPager.getCurrentItem() != page)	
			viewPager.setCurrentItem(page, true);
		
		// Two drawables are loaded on each change. Every case gives the selected drawable to one
		// tab background and the transparent one to the other four.
		Drawable selectedTabBg = getResources().getDrawable(R.drawable.transparent_bg_tab);
		Drawable unselectedTabBg = getResources().getDrawable(R.drawable.transparent_drawable);
	    
	    switch (page) {
	    case 0:
	    	tabBgEarn.setImageDrawable(selectedTabBg);
	    	tabBgAchievement.setImageDrawable(unselectedTabBg);
	    	tabBgRewards.setImageDrawable(unselectedTabBg);
	    	tabBgCheckin.setImageDrawable(unselectedTabBg);
	    	tabBgRefer.setImageDrawable(unselectedTabBg);
	    	// Pages 0, 1 and 3 hide the back button. Pages 2 and 4 keep whatever visibility
	    	// onPortalUpdated last gave it.
	    	actionBarBackButton.setVisibility(View.GONE);
	    	// Each page view is sent both to the Facebook event logger and to the application's
	    	// analytics under the same event name.
	    	eventLogger.logEvent("android_challenges_viewed");
	    	MPApplication.analytics.trackEvent("android_challenges_viewed", "1");
	    	break;
	    case 1:
	    	tabBgEarn.setImageDrawable(unselectedTabBg);
	    	tabBgAchievement.setImageDrawable(selectedTabBg);
	    	tabBgRewards.setImageDrawable(unselectedTabBg);
	    	tabBgCheckin.setImageDrawable(unselectedTabBg);
	    	tabBgRefer.setImageDrawable(unselectedTabBg);
	    	actionBarBackButton.setVisibility(View.GONE);
	    	portalLoadingLayout.setVisibility(View.GONE);
	    	
			if (!AppPreferences.getBooleanPref("show_welcome_achievement")) {
				WelcomeDialog.newInstance(WelcomeType.ACHIEVEMENT.getValue()).show(fragmentManager, "welcome_dialog_achievement");
				AppPreferences.setBooleanPref("show_welcome_achievement", true);
			}
			
	    	eventLogger.logEvent("android_achievements_viewed");
	    	MPApplication.analytics.trackEvent("android_achievements_viewed", "1");
	    	break;
	    case 2:
	    	tabBgEarn.setImageDrawable(unselectedTabBg);
	    	tabBgAchievement.setImageDrawable(unselectedTabBg);
	    	tabBgRewards.setImageDrawable(selectedTabBg);
	    	tabBgCheckin.setImageDrawable(unselectedTabBg);
	    	tabBgRefer.setImageDrawable(unselectedTabBg);
	    	
	    	if (!AppPreferences.getBooleanPref("show_welcome_redeem")) {
	    		WelcomeDialog.newInstance(WelcomeType.REDEEM.getValue()).show(fragmentManager, "welcome_dialog_redeem");
				AppPreferences.setBooleanPref("show_welcome_redeem", true);
			}
	    	
	    	eventLogger.logEvent("android_rewards_viewed");
	    	MPApplication.analytics.trackEvent("android_rewards_viewed", "1");
	    	break;
	    case 3:
	    	tabBgEarn.setImageDrawable(unselectedTabBg);
	    	tabBgAchievement.setImageDrawable(unselectedTabBg);
	    	tabBgRewards.setImageDrawable(unselectedTabBg);
	    	tabBgCheckin.setImageDrawable(selectedTabBg);
	    	tabBgRefer.setImageDrawable(unselectedTabBg);
	    	actionBarBackButton.setVisibility(View.GONE);
	    	portalLoadingLayout.setVisibility(View.GONE);
	    	
	    	// Depending on the permission state, this starts location updates, asks for
	    	// permission, or shows a location rationale dialog.
	    	checkLocationPermission();
	    	
	    	if (!AppPreferences.getBooleanPref("show_welcome_checkin")) {
	    		// The check-in welcome dialog waits until fine location is granted. Until then the
	    		// flag stays false, and later visits to this tab try again.
	    		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	    			WelcomeDialog.newInstance(WelcomeType.GEOFENCE.getValue()).show(fragmentManager, "welcome_dialog_checkin");
	    			AppPreferences.setBooleanPref("show_welcome_checkin", true);
	    		}
			}
	    	
	    	eventLogger.logEvent("android_map_viewed");
	    	MPApplication.analytics.trackEvent("android_map_viewed", "1");
	    	break;
	    case 4:
	    	tabBgEarn.setImageDrawable(unselectedTabBg);
	    	tabBgAchievement.setImageDrawable(unselectedTabBg);
	    	tabBgRewards.setImageDrawable(unselectedTabBg);
	    	tabBgCheckin.setImageDrawable(unselectedTabBg);
	    	tabBgRefer.setImageDrawable(selectedTabBg);
	    	
	    	eventLogger.logEvent("android_refer_viewed");
	    	MPApplication.analytics.trackEvent("android_refer_viewed", "1");
	    	break;
	    }
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		
		// Connecting leads to onConnected, which restarts location updates that onStop removed,
		// but only if startLocationService has run before.
		if (!googleApiClient.isConnected())
			googleApiClient.connect();
		
		if (portal != null)
			portal.reload();
		
		/*
		 * Refresh user data only if user is registered.
		 */
		if (session.getUser().isRegistered() && loggedIn)
			refreshUserData();

		// A pending bonus is shown once and then set to 0, so it does not return on the next
		// start.
		if(session.getExtension().getBonusPoints() != 0) {
    		BonusPointsDialog.newInstance("in_portal", "", session.getExtension().getBonusPoints()).show(fragmentManager, "dialog_bonus_points");
    		session.getExtension().setBonusPoints(0);
    	}

	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Runs the notification that onCreate took from the launching intent each time the
		// activity resumes with one stored.
		if (pendingNotification != null)
			session.getMessageManager().executePendingNotificationFromPush(pendingNotification);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		
		// The portal's state is saved before the activity leaves the screen.
		if (portal != null)
			portalState = portal.getState();
		
		// Updates are removed before the client disconnects, because both calls act only while the
		// client is connected.
		removeLocationUpdates();

		if (googleApiClient.isConnected())
			googleApiClient.disconnect();
		
		// Check-in tracking is paused while stopped. initAll and refreshMap call startTracking.
		checkInManager.pauseTracking();

	}
	
	@Override 
	protected void onDestroy() {
		// A recreated instance finished in onCreate before setting anything up, so it releases
		// nothing that the instance after it uses.
		if (tabHost == null) {
			super.onDestroy();
			return;
		}
		// Shuts down what this instance started: check-in tracking, the portal and the geofence
		// service.
		checkInManager.stopTracking();
		checkInManager.release();
		if (portal != null)
			portal.destroy();
		LoadingIndicator.reset();
		// Clearing the timestamp lets the next instance's fetchVenues and refreshMap send a venue
		// request again.
		venueManager.fetchTimestamp = 0L;
		GeofenceManager.getInstance(this).stopGeofenceService();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs the one-time setup after location is known. It does nothing unless the session is
	 * online and a current location exists, and in that case initialized keeps its old value.
	 */
	private void initAll() {
		
		if (session.getSessionState().equals(ObveFen.State.STARTED_ONLINE) && currentLocation != null) {
			
			/*
			 * Fetch venues.
			 */
			
			setMainLoading(true, getString(R.string.loading_nearby_venues));
			
			AppPreferences.log("MainActivity initAll()");
			
			appPathsManager.setPaths(session.getExtension().getInternalAppPaths());
			
			// INIT fetches are subject to the timestamp check in fetchVenues, so this call sends
			// nothing once any venue request has been recorded.
			fetchVenues(FetchType.INIT, null);
			
			refreshUserData();
			
			/*
			 * start geofence
			 */
			startGeofence();
			
			initialized = true;
			
			checkInManager.startTracking();
		
		}
	}
	
	@Override 
	public void onSessionStateChanged(ObveFen sessionInstance, ObveFen.State state) {
		if (!state.equals(ObveFen.State.STARTED_ONLINE)) {
			LoadingIndicator.getInstance(this).show(getString(R.string.network_connection_error_main_activity));
		}
		else {
			if (LoadingIndicator.getInstance(this).isShowing())
				LoadingIndicator.getInstance(this).dismiss();
		}
	}
	
	@Override
	public void onSessionFailed(ObveFen sessionInstance, int errorCode) {
		
	}
	
	@Override
	public void onUserUpdated(ObveFen sessionInstance, User user) {
		// A registered, logged-in user gets a data refresh. Any other user is logged out, and the
		// flow goes back to onboarding.
		if (user.isRegistered() && loggedIn) {
			
			/*
			 * Skip the refresh while the check-in tab is shown.
			 */
			if (viewPager.getCurrentItem() != 3) {
				// Except on the check-in page, the portal is marked as not loaded, and user data
				// and achievements are refreshed.
				portalState = ObveFenFragment.STATE_NOT_LOADED;
				
				refreshUserData();
				achievementFragment.refresh();
				
				if (claimBadgeCount != null) {
					// For example, a count of 3 shows the badge with the text "3", while a count
					// of 0 hides it.
					if (user.getUnclaimedAchievementCount() > 0) {
						claimBadgeCount.setVisibility(View.VISIBLE);
						claimBadgeCount.setText(user.getUnclaimedAchievementCount() + "");
					}
					else
						claimBadgeCount.setVisibility(View.GONE);
				}
			}
		}
		else {
			// Logout clears the login flags, stores the logged-out state, resets preferences, then
			// opens OnBoardingActivity and finishes this activity.
			loggedIn = false;
			initialized = false;
			AppPreferences.setBooleanPref("is_local_logged_in", loggedIn);
			AppPreferences.resetPreferences();
			AppPreferences.log("MainActivity user logged out!");
			Intent intent = new Intent(this, OnBoardingActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onUnclaimedAchievement(ObveFen sessionInstance, AchievementData achievement) {
		ObveFen.getInstance().updateAchievementsList();	
	}
	
	@Override
	public void onMPlacesUpdated(ObveFen sessionInstance) {
		RequestType requestType = sessionInstance.getExtension().getRequestType();
		
		if (requestType.equals(RequestType.MP_FETCH_VENUE)) {
			/*
			 * Switch to the check-in tab when an ad unit id is present.
			 */
			if (viewPager.getCurrentItem() != 3 && !sessionInstance.getExtension().getAdUnitId().isEmpty()) {
				viewPager.setCurrentItem(3);
			}
			
			venueManager.handleResponse(sessionInstance);
			// Hides the main loader shown by initAll, refreshMap or onPortalUpdated when their
			// venue request was sent.
			setMainLoading(false, "");
		}
		
		if (requestType.equals(RequestType.MP_FETCH_GIFTBOX)) 
			giftBoxManager.handleFetchResponse(sessionInstance);

		if (requestType.equals(RequestType.MP_CHECK_IN)) {
			
			checkInManager.getCheckIn().handleResponse(sessionInstance);
			
			/*
			 * Facebook event logger.
			 */
			eventLogger.logEvent("android_checkin");
	    	MPApplication.analytics.trackEvent("android_checkin", "1");
		
			/*
			 * When check in is complete notify the dialog fragment by updating UI only if the dialog is still shown.
			 */
			CheckInDialogFragment checkInDialogFragment = (CheckInDialogFragment)
					fragmentManager.findFragmentByTag("check_in_dialog");
			
			if (checkInDialogFragment != null) {
				checkInDialogFragment.setCheckInResult(checkInManager.getCheckIn().isSuccessful());
			}
			else
				AppPreferences.log("Cannot find dialog fragment by tag check_in_dialog!");
			
		}

		if (requestType.equals(RequestType.MP_CLAIM_GIFTBOX)) {
			giftBoxManager.handleClaimResponse(sessionInstance);
			
			/*
			 * Facebook event logger.
			 */
			eventLogger.logEvent("android_gift_box_claimed");
	    	MPApplication.analytics.trackEvent("android_gift_box_claimed", "1");
		}

		if (requestType.equals(RequestType.MP_GIFTBOX_INFO))
			giftBoxManager.handleInfoResponse(sessionInstance);
		
		if (requestType.equals(RequestType.MP_TRACK) || requestType.equals(RequestType.MP_TRACK_SEEN))
			trackingManager.handleResponse(sessionInstance);

		if (requestType.equals(RequestType.MP_REPORT))
			reportManager.handleResponse(sessionInstance);
		
	}
	
	@Override
	public void onPortalUpdated(ObveFen sessionInstance) {
		
		if (sessionInstance.getExtension().getBackButtonVisibility()) {
			actionBarBackButton.setVisibility(View.VISIBLE);
		}
		else {
			actionBarBackButton.setVisibility(View.GONE);
		}
		
		if (sessionInstance.getExtension().shouldPresentPortalLoader() 
				&& (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 4)) {
			// The portal loader appears only on pages 0, 2 and 4. On other pages, or when no
			// loader is requested, a visible loader fades out.
			setPortalLoading(true, "Loading...");
		}
		else
			if (portalLoadingLayout.getVisibility() == View.VISIBLE)
				setPortalLoading(false, "");
		
		/*
		 * Check adunitid/offerid
		 */
		if (!sessionInstance.getExtension().getAdUnitId().isEmpty() && checkLocationPermission()) {
			setMainLoading(true, getString(R.string.fetching_adunit_venues));
			fetchVenues(FetchType.ADUNIT, checkInManager.getVenues());
		}
		
		// The offer is done with once its tab opens, so later portal updates leave the tab.
		if (!sessionInstance.getExtension().getOfferId().isEmpty()) {
			viewPager.setCurrentItem(2);
			sessionInstance.getExtension().setOfferId("");
		}
	
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.mp_action_bar_back_button:
	    	detailsFragment.goBack();
			break;
	    case R.id.mp_action_bar_info_button:
	    	new InfoDialog().show(fragmentManager, "info_dialog_fragment");
	    	break;
	    }
	}

	/**
	 * Sends a venue request only while venueManager.fetchTimestamp is 0, then records the time of
	 * the request. For example, after the INIT fetch in initAll, later UPDATE and ADUNIT calls
	 * send nothing until the timestamp is 0 again, which this class does only in onDestroy. The
	 * method is synchronized so that two callers cannot both see 0.
	 */
	private synchronized void fetchVenues(FetchType fetchType, HashMap<String, Venue> venues) {
		if (venueManager.fetchTimestamp == 0) {
			venueManager.requestVenues(currentLocation, fetchType, venues);
			venueManager.fetchTimestamp = System.currentTimeMillis();
		}
	}
	
	private void handleTabState(int state) {
		// A loaded portal is left as is; any other state reloads it.
		switch (state) {
	    case ObveFenFragment.STATE_LOADED:
	    	break;
	    default:
	    	if (portal != null)
	    		portal.reload();
	    	break;
	    }
	}
	
	/**
	 * Builds the client with this activity as connection listener and with the location API. It
	 * does not connect here; onStart connects it.
	 */
	protected synchronized void buildGoogleApiClient() {
		
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		
		createLocationRequest();
		
	}
	
	/**
	 * Location updates start only after the permission check in startLocationService. Once that
	 * has run (the location timer exists), each connection starts them again, since onStop removed
	 * them and a start before the connection could not request them.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (locationTimer != null)
			startLocationService();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		AppPreferences.log("Google Api Connection suspended");
		// After a suspension the client is reconnected right away, and onConnected then resumes
		// updates.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppPreferences.log("Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}
	 
	/**
	 * Asks for high-accuracy fixes about every 10 seconds, and accepts them as often as every 5
	 * seconds.
	 */
	protected void createLocationRequest() {
		locationRequest = new LocationRequest();
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	 
	@Override
	public void onLocationChanged(Location location) {
		
		/*
		 * Turn on the tracking service any time a new location is fetched.
		 */
		checkInManager.setTrackingEnabled(true);
		
		/*
		 * Restart the location timer.
		 */
		restartLocationTimer();
	 	
		previousLocation = currentLocation;
		currentLocation = location;
		lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
		// Accuracy is in meters and is truncated to an int, for example 12.7 becomes 12.
		accuracy = (int) currentLocation.getAccuracy();

		AppPreferences.log("Location updated");

		// If startLocationService found no last location, the first fix only fills
		// currentLocation, and comparisons begin with the second fix. When a last location was
		// found, startLocationService already set previousLocation, so the first fix is compared
		// at once.
		if (previousLocation != null && checkInManager != null) {
			
			/*
			 * Check the distance traveled by user between two fixes.
			 */
			checkInManager.updateLocation(currentLocation, accuracy);
			
			int currentDistance = checkInManager.getDistance(currentLocation, previousLocation);
			
			// The flag is set here right after initAll, whether or not initAll's session and
			// location checks passed.
			if (!initialized) {
				initAll();
				initialized = true;
				checkInManager.startTracking();
			}
			else {

				// A jump of more than 1500, in the units getDistance returns, calls refreshMap,
				// which acts only while the fetch timestamp is 0.
				if (currentDistance > 1500)
					refreshMap();
				
				/*
				 * If user moves fetch venues.
				 */
				else if (currentDistance > 0 || accuracy > 0) {
					// Any fix with a truncated accuracy of at least 1 takes this branch even
					// without movement. For example, distance 0 and accuracy 8.4 give 8, so the
					// branch runs. The fetch itself still depends on the timestamp check.
					checkInManager.setLastLocation(currentLocation);
					fetchVenues(FetchType.UPDATE, checkInManager.getVenues());
				}

			}

		}
		
	}
	 
	protected void requestLocationUpdates() {
		// This does nothing while the client is disconnected. onConnected calls
		// startLocationService once the connection is up, and that requests the updates.
		if (googleApiClient != null && googleApiClient.isConnected())
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
		
	}
	 
	protected void removeLocationUpdates() {
		if (googleApiClient != null &&  googleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		
	}

	/**
	 * Page 2 passes back to the details fragment. Pages 1 and 3 send the app to the home screen
	 * and leave this activity running. Pages 0 and 4 do nothing.
	 */
	@Override 
	public void onBackPressed() {
		
		/*
		 * Handle native back button on the portal view.
		 */
		if (viewPager.getCurrentItem() == 2)
			detailsFragment.goBack();
		
		/*
		 * Send the app to the home screen on the claim and check-in tabs.
		 */
		if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 3) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Showing starts an endless rotation of the portal icon, one turn per 700 ms, around its
	 * center. Hiding ignores the message and plays the fade-out animation with a listener built on
	 * this activity.
	 */
	private void setPortalLoading(boolean show, String message) {
		if (show) {
			RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(700);
			portalLoadingIcon.startAnimation(rotateAnimation);
			portalLoadingText.setText(message);
			portalLoadingLayout.setVisibility(View.VISIBLE);
		}
		else {
			final Animation animationLoader = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_loader);
			animationLoader.setAnimationListener(new LoaderAnimationListener(this));
			portalLoadingLayout.startAnimation(animationLoader);
		}
	}
	
	/**
	 * Works on the static views bound by the latest onCreate, so it must not be called before one
	 * has run. Hiding stops the spinner and removes the layout at once, with no fade.
	 */
	public static void setMainLoading(boolean show, String message) {
		if (show) {
			RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(700);
			mainLoadingIcon.startAnimation(rotateAnimation);
			mainLoadingText.setText(message);
			mainLoadingLayout.setVisibility(View.VISIBLE);
		}
		else {
			mainLoadingIcon.clearAnimation();
			mainLoadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Changes the text only while the main loader is visible, so a hidden loader keeps its old
	 * message.
	 */
	private void setMainLoadingText(final String message) {
		if (mainLoadingLayout.getVisibility() == View.VISIBLE)
			mainLoadingText.setText(message);
	}
	
	/**
	 * Acts only while the venue fetch timestamp is 0. It shows the loader, puts mapFragment on
	 * page 3, starts tracking and runs initAll, which fetches venues if the session is online and
	 * a location exists.
	 */
	@Override
	public void refreshMap() {
		
		if (venueManager.fetchTimestamp == 0) {
			
			setMainLoading(true, getString(R.string.loading_nearby_venues));
			pagerAdapter.replaceFragment(viewPager, 3, mapFragment);	
			pagerAdapter.notifyDataSetChanged();
		
			checkInManager.startTracking();
			
			initAll();
		}
		
	}
	
	private void startGeofence() {
		// When geofencing is enabled by preference, a stored event count of 0 falls back to 10.
		// For example, an unset or zero count starts the service with 10 events.
		if (AppPreferences.getBooleanPref("geofence_enable")) {
			int geofenceEventsCount = AppPreferences.getIntPref("geofence_events_count");
			
	    	if (geofenceEventsCount == 0)
	    		geofenceEventsCount = 10;
	    	
	    	GeofenceManager.getInstance(this).setEventsCount(geofenceEventsCount);
			GeofenceManager.getInstance(this).startGeofenceService(new GeofenceLogListener(this));
		}
	}
	
	/**
	 * Restart the 20 second location timer that ticks every second.
	 */
	private void restartLocationTimer() {
		// The old timer is cancelled so that only one countdown runs at a time.
		if (locationTimer != null)
			locationTimer.cancel();
		locationTimer = new LocationTimer(this, 20000, 1000).start();
	}
	
	/**
	 * Returns true only if at least one location permission is granted and the location service
	 * was started. With neither granted, it shows a rationale dialog or asks the system for
	 * permission, and returns false.
	 */
	private boolean checkLocationPermission() {
		boolean started = false;
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        		&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        	// If the system says a rationale is due, the app's location welcome dialog is shown in
        	// place of the system request.
        	if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
        		Log.e("PERMISSION: ", "Should show rationale, " + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION));
                WelcomeDialog.newInstance(WelcomeType.LOCATION.getValue()).show(fragmentManager, "welcome_dialog_location");
            }
        	else {
        		Log.e("PERMISSION: ", "Request permission");
                // Coarse is requested first and fine second. onRequestPermissionsResult reads the
                // results at those two positions under request code 99.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 99);
            }
        }
        else {
        	Log.e("PERMISSION: ", "Starting location service");
            startLocationService();
            started = true;
        }
		
        return started;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		
		switch (requestCode) {
        case 99: {   
            // Both entries must be granted, index 0 for coarse and index 1 for fine, before the
            // location service starts. Any other result is only logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        		startLocationService();
                Log.e("PERMISSION: ", "Permission granted.");
            }
            else {
                Log.e("PERMISSION: ", "Permission denied.");
            }
            return;
        } 
		}
		
    }
	
	/**
	 * Gets a first location and starts updates. When a location is already known, it only requests
	 * updates again, as after a reconnect.
	 */
	private void startLocationService() {
		if (currentLocation == null) {
			
			// The timer is started before the attempt. Once it exists, onConnected calls this
			// method again whenever the client connects.
			restartLocationTimer();
			
			// Until the client is connected no last location can be had; onConnected starts again.
			currentLocation = googleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
			
			if (currentLocation == null) {
				AppPreferences.log("Cannot get current location!");
				// With no last location, a 40-second fallback timer starts, and the method returns
				// without requesting updates.
				new LocationFallbackTimer(this, 40000, 1000).start();
				return;
			}

			// Setting previousLocation equal to the first fix lets the next onLocationChanged
			// compare positions and take its initAll or update branch right away.
			previousLocation = currentLocation;
			lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
			accuracy = (int) currentLocation.getAccuracy();
			checkInManager.updateLocation(currentLocation, accuracy);
		
			// The first fix is passed to the check-in manager before initAll, so it holds a
			// location when setup begins.
			checkInManager.publishLocation(null, false);
			
			if (!initialized)
				initAll();
		
		}
		// Reached either after a fresh first fix or when a location was already known. It does
		// nothing if the client is not connected.
		requestLocationUpdates();
	}

}
