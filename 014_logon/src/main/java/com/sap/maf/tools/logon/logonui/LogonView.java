/*
 * Builds one inflated logon layout and walks the user through its steps by showing and hiding
 * sections: splash, server and credential entry, SSO passcode, several credential screens, and the
 * app passcode (vault) screens. The entry point is resolveLogonContext, which stores the
 * LogonContext and listener, copies stored field values into the edit boxes, and picks a screen
 * from the context's registration, store, MCIM and getAfariaState() results. Text watchers keep
 * per-screen boolean arrays that record which inputs are non-empty. The enable* methods turn those
 * arrays into adding or removing a single default action-bar item. Each item's performAction
 * copies the edit boxes into the context's LogonField objects, validates them, and reports to the
 * LogonContextListener through onLogonContextUpdated, onPasswordGiven or onLogonCanceled. Many
 * widgets, the progress dialog and the splash flag are static fields, so every instance shares
 * them.
 */
package com.sap.maf.tools.logon.logonui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;
import com.sap.maf.tools.logon.manager.LogonConnection;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonContextListener;
import com.sap.maf.tools.logon.manager.LogonField;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.adapter.MAFSpinnerArrayAdapter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFActionBar;
import com.sap.maf.uicontrols.view.MAFActionBarItem;
import com.sap.maf.uicontrols.view.MAFButton;
import com.sap.maf.uicontrols.view.MAFCheckBox;
import com.sap.maf.uicontrols.view.MAFSpinner;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;

import java.util.HashMap;
import java.util.Map;

/**
 * The view must be created with an Activity context, because updateOrientation and onDraw cast ctx
 * to Activity to read the display rotation. The listener code also casts it to Activity to call
 * runOnUiThread.
 */
public class LogonView extends LinearLayout {

	private static final String LOG_TAG = "LOGON_VIEW";

	public static final String ERROR_INVALID_INPUT_DATA = "ERROR_INVALID_INPUT_DATA";

	/**
	 * Context passed to the constructor. Most resource lookups and the Activity casts in this
	 * class go through this field.
	 */
	protected Context ctx;
	/**
	 * Null until resolveLogonContext or initTimeoutSpinner assigns it. fillInEditTexts checks for
	 * null, but most handlers and enable methods dereference it directly, so resolveLogonContext
	 * must run before the user can reach those handlers.
	 */
	protected LogonContext lgCtx;

	private LogonContextListener logonContextListener;

	/**
	 * Non-empty flags for the main login screen: index 0 is the server URL, 1 the endpoint user
	 * and 2 the endpoint password. enableLoginButton() shows the Next item only when all three are
	 * true.
	 */
	private boolean[] inputFieldEmptyCheck = { false, false, false };
	/**
	 * Index 0 is true when the vault password is non-empty. Index 1 is true only when both the
	 * password and the confirmation are non-empty.
	 */
	private boolean[] inputFieldEmptyCheckVault = { false, false };
	/**
	 * True when the SSO passcode box holds text. It is read by enableMcimActions().
	 */
	private boolean inputFieldEmptyCheckMcim = false;
	/**
	 * User (0) and password (1) flags for the MCIM credentials screen. Only the watchers installed
	 * by changeTextChangeListenersForMcimCredentials write them.
	 */
	private boolean[] inputFieldEmptyCheckMcimCredentials = { false, false };
	/**
	 * URL, user and password flags for the MCIM data-and-credentials screen. They are written by
	 * the watchers from changeTextChangeListenersForMcimDataAndCredentials and by
	 * fillLogonContext.
	 */
	private boolean[] inputFieldEmptyCheckMcimDataAndCredentials = { false, false, false };
	/**
	 * User (0) and password (1) flags for the AFARIA credentials layout.
	 */
	private boolean[] inputFieldEmptyCheckAfariaCredentials = { false, false };
	/**
	 * Holds the most recently built Next item. The enable methods replace it with a new instance
	 * each time, and removeActionsFromActionBar removes whichever instance these five item fields
	 * currently hold.
	 */
	private MAFActionBarItem doneItem;
	private DoneContextBarItemPassCode doneItemVault;
	private DoneContextBarItemUnlock doneItemUnlock;
	private DoneContextBarItemMcimCredentials doneItemMcimCredentials;
	private DoneContextBarItemMcimDataAndCredentials doneItemMcimDataAndCredentials;
	/**
	 * The ids 1000 to 1004 are the ids the five action-bar item kinds are built with.
	 */
	private static final int doneItemId = 1000;
	private static final int doneItemVaultId = 1001;
	private static final int doneItemUnlockId = 1002;
	private static final int mcimCredentialsItemId = 1003;
	private static final int mcimDataAndCredentialsItemId = 1004;
	private MAFActionBar actionBar;
	/**
	 * These fields are static but are assigned in setChangeListeners. The widgets of the most
	 * recently constructed LogonView are therefore the ones every instance's handlers and action
	 * items read.
	 */
	private static EditText serverUrlEdit;
	private static EditText userEdit;
	private static EditText passEdit;
	private static EditText afariaUserEdit;
	private static EditText afariaPassEdit;
	private static EditText vaultPassConfirmEdit;
	private static EditText vaultPassEdit;
	private static EditText mcimEdit;
	private static CheckBox plainHttpToggle;
	/**
	 * Display metrics, refreshed before each layout decision so that width and density match the
	 * current configuration.
	 */
	private static DisplayMetrics dpm;
	/**
	 * Holds the last rotation value returned by Display.getOrientation, not a boolean. onDraw
	 * compares against it to detect a rotation.
	 */
	private static int landscape;
	/**
	 * The progress dialog and its flag are static, so hideProgress on any instance dismisses the
	 * dialog shown by any other instance.
	 */
	private static LogonProgressDialog pd;
	private static boolean isShowingProgressDialog = false;
	/**
	 * Timeouts in seconds. Position i matches the i-th label of the writable list in
	 * initTimeoutSpinner. For example, picking position 3 stores 900 through
	 * myOnItemSelectedListener.
	 */
	private static int[] defaultTouts = new int[] { 0, 60, 300, 900, 1800, 3600 };
	/**
	 * These initializers run after the LinearLayout constructor returns and before the constructor
	 * body, so getResources() is already available. Each compares only the size bits of
	 * screenLayout.
	 */
	boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	/**
	 * The login-screen watchers are kept in fields so that the MCIM variants can remove them from
	 * the same edit boxes before adding their own.
	 */
	private TextWatcher userEditWatcherForLoginScreen;
	private TextWatcher passEditWatcherForLoginScreen;
	private TextWatcher urlEditWatcherForLoginScreen;
	private View afariaCredentialsLayout;
	private MAFButton changePasscodeButton;
	private LinearLayout timeoutSection;
	/**
	 * Gate for the passcode-lock checkbox listener: changeSecureStorePassword runs only while this
	 * is true. Callers set it to false around programmatic setChecked calls so those calls do not
	 * start a store change.
	 */
	private boolean initFinished = false;
	private MAFCheckBox passcodeLockToggle;
	/**
	 * Default navigation action, which cancels logon through the listener. It is re-added after
	 * nearly every action-bar rebuild.
	 */
	private MAFNavigationAction by_action;
	/**
	 * Non-null while the passcode-lock layout is shown for a separate activity. While set, it
	 * decides which context the spinner code uses and stops onConfigurationChanged from rebuilding
	 * the vault actions.
	 */
	private Activity logonPassChangeActivity;
	
	////////////////////////////////UI related ID lists/maps///////////////////////////////
	static protected enum LayoutEnum {
		/**
		 * Top-level sections of the inflated layout. hideAllUIElements hides every constant in
		 * this enum, so a new section added here is hidden with the others at each screen switch.
		 */
		AFARIA, MCIM, PASSCODE_CHANGE, SERVER, LOGIN, SECURITY, BUTTONS, FURTHERLOGIN
	}

	/**
	 * Each constant is a key into fieldIdMap. The mapped name is resolved to a view id at runtime
	 * through ResourceIdResolver.
	 */
	static protected enum FieldEnum {
		SERVER_URL, SERVER_PORT, SERVER_FARMID, SECURITY_CONFIG, URL_SUFFIX, ENDPOINT_USER, ENDPOINT_PASSWORD, AFARIA_USER, AFARIA_PASSWORD, SUP_USER, SUP_ACTIVATION_CODE, VAULT_PASSWORD, VAULT_CONFIRM_PASSWORD, MCIM_PASSCODE, DETAILS_CHECKBOX, LABEL_SERVER_URL, LABEL_ENDPOINT_USER, LABEL_ENDPOINT_PASSWORD, LABEL_SUP_USER, LABEL_SUP_ACTIVATION_CODE, LABEL_SERVER_PORT, LABEL_SECURITY_CONFIG, LABEL_URL_SUFFIX, LABEL_SERVER_FARMID, LABEL_BACKEND_PASSWORD, TEXTFIELD_MCIM_CREDENTIALS, TEXTFIELD_LOGIN, LABEL_LOGIN, SEPARATOR_LOGIN_LAYOUT, TEXTFIELD_BACKEND_PASSWORD, PASSCODE_CHECKBOX, TIMEOUT_SPINNER
	}

	/**
	 * All three maps are static and filled once by the static block. The instance methods only
	 * read them.
	 */
	static protected Map<LayoutEnum, String> layoutIdMap = new HashMap<LayoutEnum, String>();
	static protected Map<FieldEnum, String> fieldIdMap = new HashMap<FieldEnum, String>();
	/**
	 * Maps a logon field name in the LogonContext to the edit view that feeds it. fillLogonContext
	 * copies and validates every entry on each submit. Because this is a HashMap, entries are
	 * visited in no defined order.
	 */
	static protected Map<String, String> idMatching = new HashMap<String, String>();

	static {
		idMatching.put("SUP_SERVER_URL", "maf_login_screen_edit_supserverurl");
		idMatching.put("ENDPOINTUSER", "maf_login_screen_edit_epuser");
		idMatching.put("ENDPOINTPASSWORD", "maf_login_screen_edit_eppassword");

		idMatching.put("AFARIAUSER", "maf_login_screen_edit_afariauser");
		idMatching.put("AFARIAPASSWORD", "maf_login_screen_edit_afariapassword");

		idMatching.put("USERNAME", "maf_login_screen_edit_supuser");
		idMatching.put("ACTIVATIONCODE", "maf_login_screen_edit_actcode");
		idMatching.put("GENERAL_VAULT_PASSWORD", "maf_login_screen_edit_vaultpassword");
		idMatching.put("SUP_SERVER_PORT", "maf_login_screen_edit_supserverport");
		idMatching.put("SUP_SERVER_FARMID", "maf_login_screen_edit_supserverfarmid");
		idMatching.put("SECURITYCONFIG", "maf_login_screen_edit_supsecurityconfig");
		idMatching.put("URL_SUFFIX", "maf_login_screen_edit_urlsuffix");
		idMatching.put("MCIMPASSCODE", "maf_login_screen_edit_mcimpasscode");

		layoutIdMap.put(LayoutEnum.AFARIA, "maf_login_screen_layout_afaria_credentials");	
		layoutIdMap.put(LayoutEnum.MCIM, "maf_login_screen_layout_mcim");
		layoutIdMap.put(LayoutEnum.PASSCODE_CHANGE, "maf_login_screen_layout_passcode_change");
		layoutIdMap.put(LayoutEnum.SERVER, "maf_login_screen_layout_server");		
		layoutIdMap.put(LayoutEnum.LOGIN, "maf_login_screen_layout_login");
		layoutIdMap.put(LayoutEnum.SECURITY, "maf_login_screen_layout_security");
		layoutIdMap.put(LayoutEnum.FURTHERLOGIN, "maf_login_screen_layout_further_details");
		layoutIdMap.put(LayoutEnum.BUTTONS, "maf_login_screen_layout_buttons");

		fieldIdMap.put(FieldEnum.SERVER_URL, "maf_login_screen_edit_supserverurl");
		fieldIdMap.put(FieldEnum.ENDPOINT_USER, "maf_login_screen_edit_epuser");
		fieldIdMap.put(FieldEnum.ENDPOINT_PASSWORD, "maf_login_screen_edit_eppassword");
		fieldIdMap.put(FieldEnum.AFARIA_USER, "maf_login_screen_edit_afariauser");
		fieldIdMap.put(FieldEnum.AFARIA_PASSWORD, "maf_login_screen_edit_afariapassword");
		fieldIdMap.put(FieldEnum.SUP_USER, "maf_login_screen_edit_supuser");
		fieldIdMap.put(FieldEnum.SUP_ACTIVATION_CODE, "maf_login_screen_edit_actcode");
		fieldIdMap.put(FieldEnum.VAULT_PASSWORD, "maf_login_screen_edit_vaultpassword");
		// The confirmation box appears in fieldIdMap but not in idMatching, so its text is never
		// copied into the context. It is compared only in DoneContextBarItemPassCode and in the
		// confirmation watcher.
		fieldIdMap.put(FieldEnum.VAULT_CONFIRM_PASSWORD, "maf_login_screen_confirm_vaultpassword");
		fieldIdMap.put(FieldEnum.SERVER_PORT, "maf_login_screen_edit_supserverport");
		fieldIdMap.put(FieldEnum.SERVER_FARMID, "maf_login_screen_edit_supserverfarmid");
		fieldIdMap.put(FieldEnum.SECURITY_CONFIG, "maf_login_screen_edit_supsecurityconfig");
		fieldIdMap.put(FieldEnum.URL_SUFFIX, "maf_login_screen_edit_urlsuffix");
		fieldIdMap.put(FieldEnum.MCIM_PASSCODE, "maf_login_screen_edit_mcimpasscode");
		fieldIdMap.put(FieldEnum.DETAILS_CHECKBOX, "maf_login_screen_toggle_details");
		fieldIdMap.put(FieldEnum.PASSCODE_CHECKBOX, "maf_login_screen_check_passcode");

		fieldIdMap.put(FieldEnum.LABEL_SERVER_URL, "maf_login_screen_edit_supserverurl_label");
		fieldIdMap.put(FieldEnum.LABEL_ENDPOINT_USER, "maf_login_screen_edit_epuser_label");
		fieldIdMap.put(FieldEnum.LABEL_ENDPOINT_PASSWORD, "maf_login_screen_edit_eppassword_label");
		fieldIdMap.put(FieldEnum.LABEL_SUP_USER, "login_screen_text_supuser");
		fieldIdMap.put(FieldEnum.LABEL_SUP_ACTIVATION_CODE, "login_screen_text_actcode");
		fieldIdMap.put(FieldEnum.LABEL_SERVER_PORT, "login_screen_text_supserverport");
		fieldIdMap.put(FieldEnum.LABEL_SECURITY_CONFIG, "maf_login_screen_text_supsecurityconfig");
		fieldIdMap.put(FieldEnum.LABEL_URL_SUFFIX, "maf_login_screen_text_urlsuffix");
		fieldIdMap.put(FieldEnum.LABEL_SERVER_FARMID, "login_screen_text_supserverfarmid");
		fieldIdMap.put(FieldEnum.LABEL_LOGIN, "maf_login_screen_text_login");
		fieldIdMap.put(FieldEnum.LABEL_BACKEND_PASSWORD, "maf_login_screen_edit_backendpassword_label");
		fieldIdMap.put(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS, "maf_login_screen_mcim_credentials_description");
		fieldIdMap.put(FieldEnum.TEXTFIELD_LOGIN, "maf_login_screen_logon_description");
		fieldIdMap.put(FieldEnum.TEXTFIELD_BACKEND_PASSWORD, "maf_login_screen_text_backendpassword_description");
		fieldIdMap.put(FieldEnum.SEPARATOR_LOGIN_LAYOUT, "maf_login_screen_layout_separator");
		fieldIdMap.put(FieldEnum.TIMEOUT_SPINNER, "maf_login_screen_timeout_spinner");
	}

	
	////////////////////////////////public methods/////////////////////////////////
	
	
	public LogonView(Context context) {
		// ViewGroups skip onDraw unless willNotDraw is cleared. Only this constructor clears it,
		// so the rotation check in onDraw runs for views built in code.
		super(context);
		ctx = context;
		setWillNotDraw(false);
		internalInit(context);
	}

	public LogonView(Context context, AttributeSet attrs) {
		// This constructor does not change willNotDraw, so onDraw, and with it the rotation check,
		// follows the ViewGroup default here.
		super(context, attrs);
		ctx = context;
		internalInit(context);
	}

	/**
	 * Finds the step on screen from which sections are visible, then rebuilds the action bar for
	 * that step. The branches are tested in order and the first match wins. Example: on the main
	 * login screen with URL "h", user "u" and an empty password, the first branch falls back to
	 * the flag-based enableLoginButton(). Any other combination, including a visible SECURITY
	 * section, reaches the last branch.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		boolean atAfariaCredentialsScreen = findViewById(ResourceIdResolver.getResourceId(
				this.getContext(), ResourceIdResolver.ResourceGroupEnum.id, layoutIdMap.get(LayoutEnum.AFARIA)))
				.getVisibility() == View.VISIBLE;
		boolean atMcimScreen = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, layoutIdMap.get(LayoutEnum.MCIM))).getVisibility() == View.VISIBLE;
		boolean atVaultScreen = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, layoutIdMap.get(LayoutEnum.SECURITY))).getVisibility() == View.VISIBLE;
		boolean atMcimCredentialsScreen = ((TextView) findViewById(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS))))
				.getVisibility() == View.VISIBLE;
		if (!atAfariaCredentialsScreen && !atMcimScreen && !atVaultScreen && !atMcimCredentialsScreen) {
			// The lengths come straight from the edit boxes here. A full form therefore shows Next
			// even when the focus-gated watchers did not record the text.
			if (serverUrlEdit.getText().length() > 0 && userEdit.getText().length() > 0 && passEdit.getText().length() > 0) {
				this.enableLoginButton(true);
			} else {
				enableLoginButton();
			}
		} else if (atMcimScreen && !atVaultScreen) {
			if (mcimEdit.getText().length() > 0) {
				enableMcimActions(true);
			} else {
				enableMcimActions();
			}
		} else if (!atMcimScreen && !atVaultScreen && atMcimCredentialsScreen) {
			if (userEdit.getText().length() > 0 && passEdit.getText().length() > 0) {
				enableLoginButtonOnMcimCredentialsScreen(true);
			} else {
				enableLoginButtonOnMcimCredentialsScreen();
			}
		} else if (!atMcimScreen && !atVaultScreen && !atMcimCredentialsScreen && atAfariaCredentialsScreen) {
			if (afariaUserEdit.getText().length() > 0 && afariaPassEdit.getText().length() > 0) {
				enableLoginButtonOnAfariaCredentialsScreen(true);
			} else {
				enableLoginButtonOnAfariaCredentialsScreen();
			}
		} else {
			// While the passcode-lock activity is in use, the vault actions are left untouched.
			if (logonPassChangeActivity == null) {
				enableLoginButtonOnVaultInputScreen();
			}
		}
	}

	/**
	 * Re-runs updateOrientation only when the rotation differs from the value cached by the
	 * previous updateOrientation call.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		dpm = ctx.getResources().getDisplayMetrics();
		if (landscape != ((Activity) ctx).getWindow().getWindowManager().getDefaultDisplay().getOrientation()) {
			updateOrientation();
		}
		super.onDraw(canvas);
	}

	/**
	 * The order matters. The layout is inflated first because every lookup below needs it, and
	 * by_action must exist before fillInEditTexts adds it to the action bar. updateOrientation
	 * runs last because it needs the three containers.
	 */
	private void internalInit(Context context) {
		// Regular layout of the login screen
		MAFLogger.i(LOG_TAG, "Initialization of LogonView");
		final int layoutId = ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.layout, "maf_login_screen_universal");
		LayoutInflater.from(context).inflate(layoutId, this);

		// Containers whose horizontal padding depends on the orientation
		container = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(this.ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_layout_servercontainer"));
		// These containers are static fields. Constructing a second LogonView repoints them to
		// that view's containers.
		epcontainer = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(this.ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_layout_epcontainer"));
		detcontainer = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(this.ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "login_screen_layout_details"));

		afariaCredentialsLayout = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, layoutIdMap.get(LayoutEnum.AFARIA)));
		
		// Created once per view and reused as the navigation action after each action-bar rebuild.
		by_action = new MAFNavigationAction();

		// Fill edit fields and prepare the action bar
		fillInEditTexts(context);

		// Set change listeners for all UI elements
		setChangeListeners(context);

		// Skin whole UI
		MAFUIFactory.getInstance().reskinUI(this);
		
		// The metrics are refreshed just before the first padding pass so that it uses the current
		// display size.
		dpm = ctx.getResources().getDisplayMetrics();
		updateOrientation();
	}

	/**
	 * Caches the rotation, then picks paddings and label visibility. Worked example in upright
	 * rotation: widthPixels 2048 at density 2.0 gives 1024 dp, which is over 800. On a large
	 * screen the side padding is (int)((2048-800)/2.0)/2, which is 624/2 = 312. Small screens, and
	 * any width of 800 dp or less, get 10 px padding and hidden labels.
	 */
	private void updateOrientation() {
		dpm = ctx.getResources().getDisplayMetrics();
		landscape = ((Activity) ctx).getWindow().getWindowManager().getDefaultDisplay().getOrientation();
		// Display rotation 0 or 180 degrees
		if (landscape == 0 || landscape == 2) {
			// Both the width test and the large or xlarge size class must hold. A phone wider than
			// 800 dp still takes the compact branch.
			if ((int) (dpm.widthPixels / dpm.density) > 800 && (xlarge || large)) {
				((LinearLayout) findViewById(ResourceIdResolver.getResourceId(this.ctx,
						ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_main"))).setPadding(10, 0, 10, 0);
				container.setPadding((int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0,
						(int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0);
				epcontainer.setPadding((int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0,
						(int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0);
				detcontainer.setPadding((int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0,
						(int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0);
				setLabelsVisibility(View.VISIBLE);
			} else {
				((LinearLayout) findViewById(ResourceIdResolver.getResourceId(this.ctx,
						ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_main"))).setPadding(0, 0, 0, 0);
				container.setPadding(10, 0, 10, 0);
				epcontainer.setPadding(10, 0, 10, 0);
				detcontainer.setPadding(10, 0, 10, 0);
				setLabelsVisibility(View.GONE);
			}
		} else {
			// In sideways rotation only the size class decides: large screens get 25 px container
			// padding and visible labels.
			if (xlarge || large) {
				((LinearLayout) findViewById(ResourceIdResolver.getResourceId(this.ctx,
						ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_main"))).setPadding(10, 0, 10, 0);
				container.setPadding(25, 0, 25, 0);
				epcontainer.setPadding(25, 0, 25, 0);
				detcontainer.setPadding(25, 0, 25, 0);
				setLabelsVisibility(View.VISIBLE);
			} else {
				((LinearLayout) findViewById(ResourceIdResolver.getResourceId(this.ctx,
						ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_main"))).setPadding(0, 0, 0, 0);
				container.setPadding(10, 0, 10, 0);
				epcontainer.setPadding(10, 0, 10, 0);
				detcontainer.setPadding(10, 0, 10, 0);
				setLabelsVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks up the edit boxes, stores them in the static fields and attaches listeners. Most
	 * watchers update their flag only while their own box has focus, so programmatic setText calls
	 * (from fillInEditTexts or setFieldValue) leave the flags unchanged.
	 */
	private void setChangeListeners(Context context) {
		// TextChangeListeners to enable/disable next button automatically
		afariaUserEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.AFARIA_USER)));
		// Keeps index 0 of the AFARIA credential flags in step with the user box and then
		// re-evaluates that screen's Next item.
		afariaUserEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (afariaUserEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckAfariaCredentials[0] = true;
					} else {
						inputFieldEmptyCheckAfariaCredentials[0] = false;
					}
					enableLoginButtonOnAfariaCredentialsScreen();
				}
			}
		});
		afariaPassEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.AFARIA_PASSWORD)));
		// Keeps index 1 of the AFARIA credential flags in step with the password box and then
		// re-evaluates the same Next item.
		afariaPassEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (afariaPassEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckAfariaCredentials[1] = true;
					} else {
						inputFieldEmptyCheckAfariaCredentials[1] = false;
					}
					enableLoginButtonOnAfariaCredentialsScreen();
				}
			}
		});
		serverUrlEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_URL)));
		// Login-screen watcher for the URL. It is stored so that
		// changeTextChangeListenersForMcimDataAndCredentials can swap it out.
		urlEditWatcherForLoginScreen = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (serverUrlEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheck[0] = true;
					} else {
						inputFieldEmptyCheck[0] = false;
					}
					enableLoginButton();
				}
			}
		};
		serverUrlEdit.addTextChangedListener(urlEditWatcherForLoginScreen);
		userEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.ENDPOINT_USER)));
		// Login-screen watcher for the user box, stored for removal by both MCIM listener-swapping
		// methods.
		userEditWatcherForLoginScreen = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (userEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheck[1] = true;
					} else {
						inputFieldEmptyCheck[1] = false;
					}
					enableLoginButton();
				}
			}
		};
		userEdit.addTextChangedListener(userEditWatcherForLoginScreen);
		passEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.ENDPOINT_PASSWORD)));
		// Login-screen watcher for the password box, stored for the same removal.
		passEditWatcherForLoginScreen = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (passEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheck[2] = true;
					} else {
						inputFieldEmptyCheck[2] = false;
					}
					enableLoginButton();
				}
			}
		};
		passEdit.addTextChangedListener(passEditWatcherForLoginScreen);

		vaultPassEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.VAULT_PASSWORD)));
		// Drives index 0 of the vault flags. With the confirmation box hidden (the unlock screen),
		// this flag alone enables Done.
		vaultPassEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (vaultPassEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "Vault password text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckVault[0] = true;
					} else {
						inputFieldEmptyCheckVault[0] = false;
					}
					enableLoginButtonOnVaultInputScreen();
				}
			}
		});

		vaultPassConfirmEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.VAULT_CONFIRM_PASSWORD)));
		// This watcher has no focus check, so it reacts to every change in the confirmation box,
		// including setFieldValue calls.
		vaultPassConfirmEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String pass = vaultPassEdit.getText().toString();
				String confirm = vaultPassConfirmEdit.getText().toString();
				// Marks an error as soon as the typed confirmation stops being a prefix of the
				// password. Example: password "abcd" with confirmation "abx" gives substring(0,3)
				// = "abc", which is not "abx", so the error appears. Confirmation "ab" shows no
				// error yet. A confirmation longer than the password is flagged before substring
				// runs.
				if (confirm.length() > pass.length()) {
					vaultPassConfirmEdit.setError(getStringResource("login_api_error_msg_passwords_do_not_match"));
				} else if (!pass.substring(0, confirm.length()).equals(confirm)) {
					vaultPassConfirmEdit.setError(getStringResource("login_api_error_msg_passwords_do_not_match"));
				}
				// Index 1 requires both boxes to be non-empty. Whether they match is checked only
				// on submit.
				if (pass.length() > 0 && confirm.length() > 0) {
					inputFieldEmptyCheckVault[1] = true;
				} else {
					inputFieldEmptyCheckVault[1] = false;
				}
				enableLoginButtonOnVaultInputScreen();
			}
		});

		mcimEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.MCIM_PASSCODE)));
		mcimEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Sets inputFieldEmptyCheckMcim, which alone decides whether the SSO screen shows its
			// Next item.
			public void afterTextChanged(Editable s) {
				if (mcimEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckMcim = true;
					} else {
						inputFieldEmptyCheckMcim = false;
					}
					enableMcimActions();
				}
			}
		});

		// Button listeners
		((Button) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_button_reregister"))).setOnClickListener(new OnClickListener() {

			// Opens the reregistration dialog with the current context and listener and an empty
			// final argument.
			public void onClick(View v) {
				MAFLogger.d(LOG_TAG, "Reregister process");
				ForgotPassDialog forgotPassDialog = new ForgotPassDialog(ctx, lgCtx, logonContextListener, "");
				forgotPassDialog.show();
			}
		});
		((Button) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"splash_screen_button_login"))).setOnClickListener(new OnClickListener() {
			// Starts from a bare action bar. For a registered context the splash is left only when
			// a passcode is set; otherwise resolveLogonContext has already gone on to onLogon. An
			// unregistered context leaves the splash at once, and enableSplashScreen(false) then
			// resolves the context itself.
			public void onClick(View v) {
				removeActionsFromActionBar();
				if (lgCtx.isRegistered()) {
					resolveLogonContext(lgCtx, logonContextListener, ctx);
					if (lgCtx.getPasscodeState()) {
						enableSplashScreen(false);
					}
				} else {
					enableSplashScreen(false);
				}
			}
		});
		((Button) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"splash_screen_button_sample_data"))).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				LogonUIFacade.getInstance().startDemoMode();
			}
		});

		CheckBox detailToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.DETAILS_CHECKBOX)));
		detailToggle.setEnabled(true);
		// setChecked fires this listener only when the state actually changes. The resulting
		// toggleDetails call sets the same value again and causes no further callback.
		detailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleDetails(isChecked);
			}
		});

		CheckBox passcodeToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.PASSCODE_CHECKBOX)));

		// Ignored when the DV type is alwaysoff or alwayson. Checking the box switches to
		// defaulton, shows the passcode boxes and removes Done until they are filled. Unchecking
		// switches to defaultoff and shows Done at once, since no passcode is required. The type
		// is read from the LogonManager context but written to lgCtx.
		passcodeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogonCore.DVType dvtype = LogonManager.getInstance().getLogonContext(ctx).getLogonConnection().getDvType();
				if (dvtype != LogonCore.DVType.alwaysoff && dvtype != LogonCore.DVType.alwayson) {
					if (isChecked) {
						lgCtx.getLogonConnection().setDvType(LogonCore.DVType.defaulton);
						lgCtx.setPasscodeState(true);
						showPasscodeFields(true);
						enableTimeoutSpinner(lgCtx.isPwdPolicyWritable(), View.VISIBLE);
						enablePasscodeButton(false);
					} else {
						lgCtx.getLogonConnection().setDvType(LogonCore.DVType.defaultoff);
						lgCtx.setPasscodeState(false);
						showPasscodeFields(false);
						enableTimeoutSpinner(false, View.GONE);
						enablePasscodeButton(true);
					}
				}
			}
		});

		plainHttpToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_toggle_protocol"));
		// A checked box means plain HTTP, so https is stored as its negation.
		plainHttpToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				lgCtx.getLogonConnection().setHttps(!isChecked);
			}
		});

		((MAFButton) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_button_mcim_forgot"))).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ForgotSsoPasscodeDialog forgotSso = new ForgotSsoPasscodeDialog(context);
				forgotSso.show();
			}
		});

		((MAFButton) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_button_mcim_skip"))).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any typed passcode after skipping, then goes to the AFARIA login layout
				// when the connection uses it, and to the server and credentials form otherwise.
				LogonCore.getInstance().skipSSOPasscode();
				if (mcimEdit != null) {
					mcimEdit.setText("");
				}
				if (lgCtx.getLogonConnection().isAfaria()) {
					showAfariaScreen(lgCtx);
				} else {
					showAutomaticWithoutAfaria();
				}
			}
		});

		changePasscodeButton = (MAFButton) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_button_change_passcode"));
		timeoutSection = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_passcode_lock_timeout_section"));
		passcodeLockToggle = (MAFCheckBox) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_toggle_passcode"));
		// Shows or hides the change button and timeout section on every change. The store change
		// itself is requested only once initFinished is true, which keeps state restores from
		// starting it.
		passcodeLockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (initFinished) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogonUIFacade.getInstance().changeSecureStorePassword(context, isChecked);
						}
					});
				}
				if (isChecked) {
					changePasscodeButton.setVisibility(View.VISIBLE);
					timeoutSection.setVisibility(View.VISIBLE);
				} else {
					changePasscodeButton.setVisibility(View.GONE);
					timeoutSection.setVisibility(View.GONE);
				}
			}
		});

		// Fetches the context from LogonManager on each click and passes its current passcode
		// state to changeSecureStorePassword.
		changePasscodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogonContext lgCtx = LogonManager.getInstance().getLogonContext(context);
						LogonUIFacade.getInstance().changeSecureStorePassword(context, lgCtx.getPasscodeState());
					}
				});
			}
		});
		// From here on, user toggles of the passcode-lock checkbox reach
		// changeSecureStorePassword.
		initFinished = true;
	}

	/**
	 * Runs at construction, when lgCtx is null and every value stays null, and again from
	 * resolveLogonContext. It also builds the action-bar items, so it must run before any enable
	 * method.
	 */
	private void fillInEditTexts(Context context) {
		MAFLogger.i(LOG_TAG, "Preparation of edit fields, listeners, spinner");

		String copyrightResName = "sap_uex_gold_stripe_copyright";
		int resIdText = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, copyrightResName);
		int resIdView = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, copyrightResName);
		if (resIdText > -1 && resIdView > -1) {
			TextView tv = (TextView) this.findViewById(resIdView);
			if (tv != null) {
				String text = String.format(this.getResources().getString(resIdText), '\u00A9');
				tv.setText(text);
			}
		}

		String supServerUrl = null;
		String supServerPort = null;
		String supServerFarmId = null;
		String securityConfig = null;
		String urlSuffix = null;
		boolean https = false;
		if (lgCtx != null) {
			supServerUrl = ((LogonField) lgCtx.getLogonField("SUP_SERVER_URL")).getStrValue();
			supServerPort = ((LogonField) lgCtx.getLogonField("SUP_SERVER_PORT")).getStrValue();
			supServerFarmId = ((LogonField) lgCtx.getLogonField("SUP_SERVER_FARMID")).getStrValue();
			securityConfig = ((LogonField) lgCtx.getLogonField("SECURITYCONFIG")).getStrValue();
			urlSuffix = ((LogonField) lgCtx.getLogonField("URL_SUFFIX")).getStrValue();
			https = lgCtx.getLogonConnection().isHttps();
		}
		boolean showDetailsArea = false;
		// The details area opens when the URL, port or farm id is null. Example: a context with
		// URL and port set but no farm id opens it. Security config and URL suffix do not take
		// part in this test.
		if ((supServerUrl == null || supServerFarmId == null || supServerPort == null)) {
			showDetailsArea = true;
		}
		toggleDetails(showDetailsArea);

		EditText editSupServerUrl = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_URL)));
		EditText editSupServerPort = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_PORT)));
		EditText editSupServerFarmId = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_FARMID)));
		EditText editSupServerUrlSuffix = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.URL_SUFFIX)));
		EditText editSecurityConfig = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SECURITY_CONFIG)));
		EditText editEpUser = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.ENDPOINT_USER)));
		EditText editEpPass = (EditText) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.ENDPOINT_PASSWORD)));
		editSupServerUrl.setText(supServerUrl);
		// The URL flag is set only from a non-empty stored value. An empty stored URL does not
		// clear a flag that was set earlier.
		if (supServerUrl != null && supServerUrl.length() > 0) {
			inputFieldEmptyCheck[0] = true;
		}
		// User and password are not filled from the context here, so their flags only reflect text
		// already present in the boxes.
		if (editEpUser != null && editEpUser.getText().length() > 0) {
			inputFieldEmptyCheck[1] = true;
		}
		if (editEpPass != null && editEpPass.getText().length() > 0) {
			inputFieldEmptyCheck[2] = true;
		}
		editSupServerPort.setText(supServerPort);
		editSupServerFarmId.setText(supServerFarmId);
		editSecurityConfig.setText(securityConfig);
		editSupServerUrlSuffix.setText(urlSuffix);

		actionBar = (MAFActionBar) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_actionbar"));
		int loginText = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_button_login_text");
		actionBar.setaLabel(context.getResources().getString(loginText));
		actionBar.addNavigationAction(by_action);

		int actionBarText = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_log_in");
		// Each item is built with icon id -1 and the "log in" label. The enable methods later
		// replace them with items carrying "next" or "done".
		doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
		doneItemMcimCredentials = new DoneContextBarItemMcimCredentials(mcimCredentialsItemId, -1, actionBarText);
		doneItemMcimDataAndCredentials = new DoneContextBarItemMcimDataAndCredentials(mcimDataAndCredentialsItemId, -1,
				actionBarText);
		int actionBarTextVault = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_done");
		doneItemVault = new DoneContextBarItemPassCode(doneItemVaultId, -1, actionBarTextVault);
		doneItemUnlock = new DoneContextBarItemUnlock(doneItemUnlockId, -1, actionBarTextVault);
		// Picks the Next rule that matches the visible screen. On first construction this is
		// normally the three-field login rule.
		if (afariaCredentialsLayout.getVisibility() == View.VISIBLE) {
			enableLoginButtonOnAfariaCredentialsScreen();
		} else {
			enableLoginButton();
		}
		plainHttpToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_toggle_protocol"));
		// Shows the inverse of the stored https flag. Setting it fires the protocol listener only
		// when the checked state changes.
		if (!https) {
			plainHttpToggle.setChecked(true);
		} else {
			plainHttpToggle.setChecked(false);
		}
	}

	/**
	 * Also forces the details checkbox visible, which undoes an earlier
	 * showDetailsToggleButton(false). toggleManualCreation relies on calling this before hiding
	 * the checkbox.
	 */
	private void toggleDetails(boolean toggled) {
		MAFLogger.i(LOG_TAG, "Toggle details");
		View preferenceContainer = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, "login_screen_layout_details"));
		CheckBox detailsButton = (CheckBox) findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.DETAILS_CHECKBOX)));
		detailsButton.setChecked(toggled);
		detailsButton.setVisibility(View.VISIBLE);
		if (toggled) {
			preferenceContainer.setVisibility(View.VISIBLE);
		} else {
			preferenceContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes only the checkbox's visibility. The details container keeps whatever state
	 * toggleDetails last gave it.
	 */
	private void showDetailsToggleButton(boolean show) {
		View checkbox = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.DETAILS_CHECKBOX)));
		if (show) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the visibility to the section and to every descendant. Rows hidden earlier become
	 * visible again, so callers hide individual fields after showing a section.
	 */
	protected void setLayoutVisibility(LayoutEnum layoutName, int visibility) {
		String layoutId = layoutIdMap.get(layoutName);
		View layout = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, layoutId));
		setNodeVisibility(layout, visibility);
	}

	/**
	 * Affects just the one view, not its children.
	 */
	protected void setFieldVisibility(FieldEnum id, int visibility) {
		String fieldId = fieldIdMap.get(id);
		View field = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, fieldId));
		field.setVisibility(visibility);
	}

	/**
	 * The field stays focusable in all cases, while touch focus and enabled state follow the
	 * enable argument.
	 */
	protected void enableField(FieldEnum id, boolean enable) {
		String fieldId = fieldIdMap.get(id);
		View field = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, fieldId));
		field.setFocusable(true);
		field.setFocusableInTouchMode(enable);
		field.setEnabled(enable);
	}

	/**
	 * Next appears only when the URL, user and password flags are all true. Navigation is turned
	 * off afterwards in both cases.
	 */
	private void enableLoginButton() {
		boolean enable = true;
		for (boolean fieldEnabled : inputFieldEmptyCheck) {
			if (!fieldEnabled) {
				enable = false;
				break;
			}
		}
		enableLoginButton(enable);
		actionBar.allowNavigation(false);
	}

	/**
	 * Both AFARIA credential flags must be true before the Next item is shown.
	 */
	private void enableLoginButtonOnAfariaCredentialsScreen() {
		boolean enable = true;
		for (boolean fieldEnabled : inputFieldEmptyCheckAfariaCredentials) {
			if (!fieldEnabled) {
				enable = false;
				break;
			}
		}
		enableLoginButtonOnAfariaCredentialsScreen(enable);
	}

	/**
	 * Both MCIM credential flags must be true.
	 */
	private void enableLoginButtonOnMcimCredentialsScreen() {
		boolean enable = true;
		for (boolean fieldEnabled : inputFieldEmptyCheckMcimCredentials) {
			if (!fieldEnabled) {
				enable = false;
				break;
			}
		}
		enableLoginButtonOnMcimCredentialsScreen(enable);
	}

	/**
	 * All three data-and-credentials flags must be true.
	 */
	private void enableLoginButtonOnMcimDataAndCredentialsScreen() {
		boolean enable = true;
		for (boolean fieldEnabled : inputFieldEmptyCheckMcimDataAndCredentials) {
			if (!fieldEnabled) {
				enable = false;
				break;
			}
		}
		enableLoginButtonOnMcimDataAndCredentialsScreen(enable);
	}

	/**
	 * The single SSO passcode flag decides.
	 */
	private void enableMcimActions() {
		boolean enable = true;
		if (!inputFieldEmptyCheckMcim) {
			enable = false;
		}
		enableMcimActions(enable);
	}

	/**
	 * The fields are checked only when the DV type is defaulton. Every other type, alwayson
	 * included, leaves enable true. With the confirmation box visible both vault flags must be
	 * true; when it is hidden (unlock) only the password flag counts.
	 */
	private void enableLoginButtonOnVaultInputScreen() {
		boolean enable = true;
		if (!LogonCore.DVType.alwaysoff.equals(lgCtx.getLogonConnection().getDvType())) {
			if (LogonCore.DVType.defaulton.equals(lgCtx.getLogonConnection().getDvType())) {
				if (vaultPassConfirmEdit.getVisibility() != View.GONE) {
					for (boolean fieldEnabled : inputFieldEmptyCheckVault) {
						if (!fieldEnabled) {
							enable = false;
							break;
						}
					}
				} else {
					if (!inputFieldEmptyCheckVault[0]) {
						enable = false;
					}
				}
			}
		}
		enablePasscodeButton(enable);
		actionBar.allowNavigation(false);
	}

	/**
	 * Every call clears all five items first, so at most one default item is ever shown. A fresh
	 * Next item runs onLogon. The navigation action is re-added in both branches.
	 */
	private void enableLoginButton(boolean enable) {
		if (enable) {// enable
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
					"login_screen_action_bar_next");
			doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItem);
			actionBar.addNavigationAction(by_action);
		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(by_action);
		}
	}

	private void enableLoginButtonOnAfariaCredentialsScreen(boolean enable) {
		if (enable) {// enable
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
					"login_screen_action_bar_next");
			// When the MCIM state is mcimProvisionedLogonData, Next runs the AFARIA credential
			// submit that ends in onPasswordGiven. Otherwise it runs onLogon.
			if (LogonCore.MCIMStatus.mcimProvisionedLogonData.equals(lgCtx.getMCIMState())) {
				doneItem = new DoneContextBarItemAfariaCredentials(doneItemId, -1, actionBarText);
			} else {
				doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
			}
			actionBar.addDefaultAction(doneItem);
			actionBar.addNavigationAction(by_action);
		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(by_action);
		}
	}

	/**
	 * Same rebuild, with an item that validates only user and password and then calls
	 * onPasswordGiven.
	 */
	private void enableLoginButtonOnMcimCredentialsScreen(boolean enable) {
		if (enable) {// enable
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
					"login_screen_action_bar_next");
			doneItemMcimCredentials = new DoneContextBarItemMcimCredentials(mcimCredentialsItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItemMcimCredentials);
			actionBar.addNavigationAction(by_action);
		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(by_action);
		}
	}

	/**
	 * Same rebuild, with an item that runs fillLogonContext over every idMatching field before
	 * onPasswordGiven.
	 */
	private void enableLoginButtonOnMcimDataAndCredentialsScreen(boolean enable) {
		if (enable) {// enable
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
					"login_screen_action_bar_next");
			doneItemMcimDataAndCredentials = new DoneContextBarItemMcimDataAndCredentials(
					mcimDataAndCredentialsItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItemMcimDataAndCredentials);
			actionBar.addNavigationAction(by_action);
		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(by_action);
		}
	}

	/**
	 * Unlike the other enable methods, this does not re-add the navigation action, and disabling
	 * removes only the current doneItem.
	 */
	private void enableMcimActions(boolean enable) {
		if (enable) {// enable
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
					"login_screen_action_bar_next");
			doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItem);
		} else {
			actionBar.removeDefaultAction(doneItem);
		}
	}

	/**
	 * At the vault screen Done becomes the unlock item, which checks only the password and then
	 * runs onLogon, and navigation is restored. Elsewhere Done is the set-passcode item, which
	 * also compares the confirmation, and navigation is not re-added.
	 */
	private void enablePasscodeButton(boolean enable) {
		if (lgCtx.getLogonConnection().isAtVaultScreen()) {
			if (enable) {// enable
				removeActionsFromActionBar();
				int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
						"login_screen_action_bar_done");
				doneItemUnlock = new DoneContextBarItemUnlock(doneItemUnlockId, -1, actionBarText);
				actionBar.addDefaultAction(doneItemUnlock);
				actionBar.addNavigationAction(by_action);
			} else {
				removeActionsFromActionBar();
				actionBar.addNavigationAction(by_action);
			}
		} else {
			if (enable) {// enable
				removeActionsFromActionBar();
				int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
						"login_screen_action_bar_done");
				doneItemVault = new DoneContextBarItemPassCode(doneItemVaultId, -1, actionBarText);
				actionBar.addDefaultAction(doneItemVault);
			} else {
				removeActionsFromActionBar();
			}
		}
	}

	/**
	 * Back or navigation press: reports cancellation of the current context to the listener.
	 */
	private class MAFNavigationAction implements OnClickListener {
		@Override
		public void onClick(View v) {
			logonContextListener.onLogonCanceled(lgCtx);
		}
	}

	/**
	 * Writes text only into EditText views. Any other view type is logged and left unchanged.
	 */
	protected void setFieldValue(FieldEnum id, String value) {
		String fieldId = fieldIdMap.get(id);
		View view = findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, fieldId));
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			editText.setText(value);
		} else {
			MAFLogger.w(LOG_TAG, "Field isn't EditText!");
		}
	}

	/**
	 * Sets the checked state only on CheckBox views. Changing the state fires that box's listener.
	 */
	protected void setFieldValue(FieldEnum id, boolean checked) {
		String fieldId = fieldIdMap.get(id);
		View view = findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, fieldId));
		if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox) view;
			cb.setChecked(checked);
		} else {
			MAFLogger.w(LOG_TAG, "Field isn't CheckBox!");
		}
	}

	/**
	 * Covers nine labels. LABEL_BACKEND_PASSWORD and LABEL_LOGIN are not switched here.
	 */
	protected void setLabelsVisibility(int visibility) {
		setFieldVisibility(FieldEnum.LABEL_SERVER_URL, visibility);
		setFieldVisibility(FieldEnum.LABEL_ENDPOINT_USER, visibility);
		setFieldVisibility(FieldEnum.LABEL_ENDPOINT_PASSWORD, visibility);
		setFieldVisibility(FieldEnum.LABEL_SUP_USER, visibility);
		setFieldVisibility(FieldEnum.LABEL_SUP_ACTIVATION_CODE, visibility);
		setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, visibility);
		setFieldVisibility(FieldEnum.LABEL_SECURITY_CONFIG, visibility);
		setFieldVisibility(FieldEnum.LABEL_URL_SUFFIX, visibility);
		setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, visibility);
	}

	/**
	 * Static, and true before any call, so every instance reports the splash until
	 * enableSplashScreen(false) runs.
	 */
	private static boolean isShowingSplashScreen = true;

	/**
	 * The splash, login root and action bar are not LayoutEnum sections, so they are switched
	 * directly after hideAllUIElements. When leaving the splash, an unregistered context is
	 * resolved, and its MCIM flag is cleared when ClientHub is not used as a library or is
	 * unavailable. A registered one is resolved only if a passcode is set.
	 */
	public void enableSplashScreen(boolean enable) {
		// Hide all UI elements before doing anything
		hideAllUIElements();
		int splashId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_splash_screen");
		View splash = findViewById(splashId);
		int loginId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen");
		View login = findViewById(loginId);
		int abarId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_actionbar");
		View abar = findViewById(abarId);
		if (enable) {
			isShowingSplashScreen = true;
			splash.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			abar.setVisibility(View.GONE);
		} else {
			isShowingSplashScreen = false;
			splash.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
			abar.setVisibility(View.VISIBLE);
			removeActionsFromActionBar();
			if (!LogonUIFacade.getInstance().getLogonCore().isRegistered() && lgCtx != null) {
				resolveLogonContext(lgCtx, logonContextListener, ctx);
				if ((!ClientHubAccessHelper.getInstance().isLibrary() || !ClientHub.getInstance().isAvailable())
						&& lgCtx.getLogonConnection().isMcim()) {
					lgCtx.getLogonConnection().setMcim(false);
				}
			} else if (LogonUIFacade.getInstance().isPasscodeSet() && lgCtx != null) {
				resolveLogonContext(lgCtx, logonContextListener, ctx);
			}
		}
	}

	/**
	 * The static containers receive orientation-dependent padding in updateOrientation.
	 */
	private static LinearLayout container;
	private static LinearLayout epcontainer;
	private static LinearLayout detcontainer;
	/**
	 * In the passcode-lock flow this field points at the spinner that togglePasscodeLockTimeout
	 * just created. Otherwise it is looked up by id.
	 */
	private MAFSpinner timeoutSpinner = null;
	/**
	 * When logonPassChangeActivity is set, spinnerId is not used and the existing timeoutSpinner
	 * field is filled. showPassCodeLockLayout therefore calls togglePasscodeLockTimeout before
	 * this method.
	 */
	private void initTimeoutSpinner(String spinnerId) {
		Context contextToUse = ctx;
		Context activityForSpinner = null;
		if (logonPassChangeActivity != null) {
			activityForSpinner = logonPassChangeActivity;
		} else {
			activityForSpinner = contextToUse;
			timeoutSpinner = (MAFSpinner) findViewById(ResourceIdResolver.getResourceId(activityForSpinner,
					ResourceIdResolver.ResourceGroupEnum.id, spinnerId));
		}

		int vaultTimeout = LogonCore.getInstance().getLogonContext().getVaultTimeout();
		int indexOfTimeout = -1;
		// Replaces lgCtx with the LogonManager's context for the rest of the view.
		lgCtx = LogonManager.getInstance().getLogonContext(ctx);
		String[] myToutListItems;
		// A writable policy offers the six fixed choices and preselects the one whose seconds
		// equal the stored timeout. Example: 300 matches index 2. A value of 120 matches nothing,
		// so no selection is set.
		if (lgCtx.isPwdPolicyWritable()) {
			myToutListItems = new String[] { "immediate", "1 minute", "5 minutes", "15 minutes", "30 minutes",
					"60 minutes" };
			if (vaultTimeout >= 0) {
				for (int i = 0; i < defaultTouts.length; ++i) {
					if (defaultTouts[i] == vaultTimeout) {
						indexOfTimeout = i;
						break;
					}
				}
			}
		} else {
			// A read-only policy shows one label built from the stored seconds. A negative value
			// leaves it empty.
			String timeoutFromServer = "";
			if (vaultTimeout >= 0) {
				if (vaultTimeout < 60) {
					if (vaultTimeout == 0) {
						timeoutFromServer = getStringResource("login_timeout_immediate");
					} else if (vaultTimeout == 1) {
						timeoutFromServer = "1 " + getStringResource("login_timeout_second");
					} else {
						timeoutFromServer = vaultTimeout + " " + getStringResource("login_timeout_seconds");
					}
				} else if (vaultTimeout == 60) {
					timeoutFromServer = "1 " + getStringResource("login_timeout_minute");
				} else if (vaultTimeout < 3600) {
					// Minutes are rounded. Example: 90 s gives 1.5, which rounds to "2" followed
					// by the minutes string.
					timeoutFromServer = Math.round((vaultTimeout / 60.0f)) + " "
							+ getStringResource("login_timeout_minutes");
				} else if (vaultTimeout == 3600) {
					timeoutFromServer = "1 " + getStringResource("login_timeout_hour");
				} else if (vaultTimeout > 3600) {
					// Hours are rounded the same way. Example: 5400 s gives 1.5, which rounds to 2
					// hours, and 7200 s also gives 2.
					timeoutFromServer = Math.round((vaultTimeout / 3600.0f)) + " "
							+ getStringResource("login_timeout_hours");
				}
			}
			myToutListItems = new String[] { timeoutFromServer };
		}
		MAFSpinnerArrayAdapter<String> adapter = new MAFSpinnerArrayAdapter<String>(activityForSpinner, myToutListItems);
		adapter.setDropDownViewResource(17367056);
		timeoutSpinner.setAdapter(adapter);
		// A selection is made only when the stored timeout matched one of the defaults.
		if (indexOfTimeout > -1) {
			timeoutSpinner.setSelection(indexOfTimeout);
		}
		// A new listener instance replaces any earlier one on each call.
		timeoutSpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
	}

	/**
	 * Enables the spinner by id and sets its visibility through TIMEOUT_SPINNER, which maps to the
	 * same id name.
	 */
	private void enableTimeoutSpinner(boolean enable, int visibility) {
		Context contextToUse = (logonPassChangeActivity != null) ? logonPassChangeActivity : ctx;
		((MAFSpinner) findViewById(ResourceIdResolver.getResourceId(contextToUse,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_timeout_spinner"))).setEnabled(enable);

		setFieldVisibility(FieldEnum.TIMEOUT_SPINNER, visibility);
	}

	/**
	 * Stores the seconds for the chosen position, but only when the core context reports the vault
	 * timeout as writable. The position indexes defaultTouts, so it assumes the six-item list.
	 */
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			if (LogonCore.getInstance().getLogonContext().isVaultTimeoutWritable()) {
				LogonCore.getInstance().getLogonContext().setVaultTimeout(defaultTouts[pos]);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// left blank intentionally
		}
	}

	/**
	 * Removes all five item fields because any one of them may be the item currently shown.
	 */
	private void removeActionsFromActionBar() {
		actionBar.removeDefaultAction(doneItem);
		actionBar.removeDefaultAction(doneItemVault);
		actionBar.removeDefaultAction(doneItemUnlock);
		actionBar.removeDefaultAction(doneItemMcimCredentials);
		actionBar.removeDefaultAction(doneItemMcimDataAndCredentials);
	}

	/**
	 * Every LayoutEnum section and all of its children become GONE. The screen methods call this
	 * before showing their own sections.
	 */
	protected void hideAllUIElements() {
		for (LayoutEnum parent : LayoutEnum.values()) {
			String layoutId = layoutIdMap.get(parent);
			View layout = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
					ResourceIdResolver.ResourceGroupEnum.id, layoutId));
			setNodeVisibility(layout, View.GONE);
		}
	}

	/**
	 * Recurses depth-first, setting children before the view itself. Every descendant ends up with
	 * the same visibility.
	 */
	private void setNodeVisibility(View view, int visibility) {
		if (view instanceof ViewGroup) {
			int cCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < cCount; i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				setNodeVisibility(child, visibility);
			}
		}
		view.setVisibility(visibility);
	}

	/**
	 * initFinished stays false while the checkbox is synced, so no store change starts. The order
	 * matters: enableSplashScreen(false) may resolve the context, the sections are then hidden
	 * again, and the timeout section gets its new spinner before initTimeoutSpinner fills it.
	 */
	public void showPassCodeLockLayout(Activity logonPassChangeActivity) {
		initFinished = false;
		this.logonPassChangeActivity = logonPassChangeActivity;
		enableSplashScreen(false);
		hideAllUIElements();
		removeActionsFromActionBar();

		setLayoutVisibility(LayoutEnum.PASSCODE_CHANGE, View.VISIBLE);
		togglePasscodeLockCheckbox();
		togglePasscodeLockTimeout();
		togglePasscodeChangeButton();
		initTimeoutSpinner("maf_login_screen_passcode_lock_timeout");
		
		// Replaces the navigation action with one that backs out of the passcode-lock activity.
		changeBackAction();
		actionBar.allowNavigation(true);
		initFinished = true;
	}

	/**
	 * On press this goes back in the pass-change activity if one is set, otherwise in ctx. It then
	 * clears the activity and restores by_action, so the next press cancels logon.
	 */
	private void changeBackAction() {
		actionBar.addNavigationAction(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) ((logonPassChangeActivity != null) ? logonPassChangeActivity : ctx)).onBackPressed();
				// reset value of activity
				if (logonPassChangeActivity != null) {
					logonPassChangeActivity = null;
				}
				actionBar.addNavigationAction(by_action);
			}
		});
	}

	/**
	 * Prepares the SECURITY section for setting a passcode. The DV type decides whether the
	 * checkbox, passcode boxes, Done item and timeout spinner are shown. It then marks the last
	 * error on the password box.
	 */
	public void showPassCodeInput() {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_set_app_passcode");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		actionBar.allowNavigation(false);
		initTimeoutSpinner(fieldIdMap.get(FieldEnum.TIMEOUT_SPINNER));
		lgCtx = LogonManager.getInstance().getLogonContext(ctx);
		
		hideAllUIElements();
		setLayoutVisibility(LayoutEnum.SECURITY, View.VISIBLE);
		
		LogonCore.DVType dvt = lgCtx.getLogonConnection().getDvType();
		// With alwayson the checkbox is hidden and Done waits for input. With alwaysoff the boxes
		// are hidden and Done is shown at once.
		if (dvt.equals(LogonCore.DVType.alwayson)) {
			setFieldVisibility(FieldEnum.PASSCODE_CHECKBOX, View.GONE);
			enablePasscodeButton(false);
			enableTimeoutSpinner(lgCtx.isPwdPolicyWritable(), View.VISIBLE);
		} else if (dvt.equals(LogonCore.DVType.alwaysoff)) {
			setFieldVisibility(FieldEnum.PASSCODE_CHECKBOX, View.GONE);
			showPasscodeFields(false);
			enablePasscodeButton(true);
			enableTimeoutSpinner(false, View.GONE);
		} else if (dvt.equals(LogonCore.DVType.defaultoff)) {
			// For the default types the checkbox is set programmatically. This fires its listener
			// only when the state changes.
			setFieldValue(FieldEnum.PASSCODE_CHECKBOX, false);
			showPasscodeFields(false);
			enablePasscodeButton(true);
			enableTimeoutSpinner(false, View.GONE);
		} else { // defaulton
			setFieldValue(FieldEnum.PASSCODE_CHECKBOX, true);
			enablePasscodeButton(false);
			enableTimeoutSpinner(lgCtx.isPwdPolicyWritable(), View.VISIBLE);
		}

		EditText vpEditText = (EditText) findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.VAULT_PASSWORD)));
		
		String errorText = null;
		int eCode = 0;
		try {
			// If the last exception is not a number, Integer.parseInt throws (null included),
			// eCode stays 0 and no error is shown.
			eCode = Integer.parseInt(lgCtx.getLastException());
		}
		catch(NumberFormatException e) {
			MAFLogger.e(LOG_TAG, "Invalid error number format!");
		}
		
		// Codes 51 to 56 each select a specific password-rule message. Any other non-zero code
		// shows the generic message, and 0 shows none.
		switch (eCode) {
		case 0:
			errorText = "";
			break;
		case 51:
			errorText = getStringResource("login_api_error_msg_password_too_short");
			vpEditText.setError(errorText);
			break;
		case 52:
			errorText = getStringResource("login_api_error_msg_password_no_digit");
			vpEditText.setError(errorText);
			break;
		case 53:
			errorText = getStringResource("login_api_error_msg_password_no_upper");
			vpEditText.setError(errorText);
			break;
		case 54:
			errorText = getStringResource("login_api_error_msg_password_no_lower");
			vpEditText.setError(errorText);
			break;
		case 55:
			errorText = getStringResource("login_api_error_msg_password_no_special");
			vpEditText.setError(errorText);
			break;
		case 56:
			errorText = getStringResource("login_api_error_msg_password_no_unique");
			vpEditText.setError(errorText);
			break;
		default:
			errorText = getStringResource("login_api_error_msg_password_unidentified_error");
			vpEditText.setError(errorText);
			break;
		}

		vpEditText.invalidate();
		vpEditText.requestFocus();
		actionBar.allowNavigation(false);
	}

	/**
	 * Shows or hides the password and confirmation boxes together.
	 */
	private void showPasscodeFields(boolean show) {
		View vp = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.VAULT_PASSWORD)));
		View cvp = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.VAULT_CONFIRM_PASSWORD)));
		if (show) {
			vp.setVisibility(View.VISIBLE);
			cvp.setVisibility(View.VISIBLE);
		} else {
			vp.setVisibility(View.GONE);
			cvp.setVisibility(View.GONE);
		}
	}

	public void showNoPassCodeInput() {
	}

	/**
	 * Shows the LOGIN section without its title, description and separator, and shows the
	 * credentials description. A manual user-creation policy also opens the trimmed
	 * further-details rows.
	 */
	private void showAfariaScreen(LogonContext lgCtx) {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_log_in");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);
		
		TextView desc = (TextView) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.TEXTFIELD_LOGIN)));
		desc.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.LABEL_LOGIN)));
		title.setVisibility(View.GONE);
		View separator = findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.SEPARATOR_LOGIN_LAYOUT)));
		separator.setVisibility(View.GONE);
		TextView credentialDesc = (TextView) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS)));
		credentialDesc.setVisibility(View.VISIBLE);
		if (lgCtx.getLogonConnection().getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.manual)) {
			toggleManualCreation();
		}

	}

	/**
	 * toggleDetails(true) makes the details checkbox visible, so it is hidden again afterwards.
	 * Only the protocol, port, suffix, security-config and farm-id rows are hidden, leaving the
	 * rest of the details area visible.
	 */
	private void toggleManualCreation() {
		setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.VISIBLE);

		toggleDetails(true);
		LinearLayout details1 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_row_protocolswitch"));
		LinearLayout details2 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "login_screen_details_port"));
		LinearLayout details3 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_row_urlsuffix"));
		LinearLayout details4 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_row_supsecurityconfig"));
		LinearLayout details5 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "login_screen_details_farmid"));

		showDetailsToggleButton(false);
		details1.setVisibility(View.GONE);
		details2.setVisibility(View.GONE);
		details3.setVisibility(View.GONE);
		details4.setVisibility(View.GONE);
		details5.setVisibility(View.GONE);
	}

	/**
	 * Shows only the MCIM section with an empty action bar. Next appears once the passcode watcher
	 * sets its flag.
	 */
	private void showMcimScreen() {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_enter_sso_passcode");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.MCIM, View.VISIBLE);
	}

	/**
	 * Reuses the LOGIN section for user and password only. It swaps the watchers so typing updates
	 * the MCIM credential flags rather than the three login flags.
	 */
	public void showCredentialsInput() {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_enter_credential");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);
		setFieldVisibility(FieldEnum.TEXTFIELD_LOGIN, View.GONE);
		setFieldVisibility(FieldEnum.LABEL_LOGIN, View.GONE);
		setFieldVisibility(FieldEnum.SEPARATOR_LOGIN_LAYOUT, View.GONE);
		setFieldVisibility(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS, View.VISIBLE);
		changeTextChangeListenersForMcimCredentials();
	}
	
	/**
	 * Does not clear the action bar. Whatever item was shown stays until a watcher rebuilds it.
	 */
	public void showAfariaCredentialsScreen() {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_enter_afaria_credentials_title");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		setLayoutVisibility(LayoutEnum.AFARIA, View.VISIBLE);
	}

	/**
	 * Shows the full server and credentials form, switches its watchers to the
	 * data-and-credentials flags, then sets Next from those flags.
	 */
	public void showLogonScreen() {
		showAutomaticWithoutAfaria();
		changeTextChangeListenersForMcimDataAndCredentials();
		enableLoginButtonOnMcimDataAndCredentialsScreen();
	}

	/**
	 * Syncs the checkbox from the stored passcode state. For alwaysoff and alwayson it also
	 * disables the checkbox, and nothing here enables it again.
	 */
	private void togglePasscodeLockCheckbox() {
		LogonContext lgCtx = LogonManager.getInstance().getLogonContext(ctx);
		boolean passcodeState = lgCtx.getPasscodeState();
		passcodeLockToggle.setChecked(passcodeState);

		if (LogonCore.DVType.alwaysoff.equals(lgCtx.getLogonConnection().getDvType())
				|| LogonCore.DVType.alwayson.equals(lgCtx.getLogonConnection().getDvType())) {
			passcodeLockToggle.setEnabled(false);
		}
	}

	/**
	 * Replaces child 1 of the timeout section with a fresh spinner built on the activity context,
	 * so the section must already have at least two children. The spinner is disabled when the
	 * policy is not writable, and the method relies on lgCtx already being set.
	 */
	private void togglePasscodeLockTimeout() {
		Context context = (logonPassChangeActivity != null) ? logonPassChangeActivity : ctx;
		LinearLayout timeoutLayout = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_passcode_lock_timeout_section"));
		timeoutLayout.removeViewAt(1);
		timeoutSpinner = new MAFSpinner(context);
		boolean enable = passcodeLockToggle.isChecked();
		if (!enable) {
			timeoutLayout.setVisibility(View.GONE);
		} else {
			timeoutLayout.setVisibility(View.VISIBLE);
			timeoutSpinner.setEnabled(true);
		}
		if (!lgCtx.isPwdPolicyWritable()) {
			timeoutSpinner.setEnabled(false);
		}
		timeoutLayout.addView(timeoutSpinner, 1);
	}

	/**
	 * Shows the change-passcode button only while passcode lock is checked.
	 */
	private void togglePasscodeChangeButton() {
		boolean enable = passcodeLockToggle.isChecked();
		if (!enable) {
			changePasscodeButton.setVisibility(View.GONE);
		} else {
			changePasscodeButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes the stored login watchers from the user and password boxes and adds watchers that
	 * feed inputFieldEmptyCheckMcimCredentials instead.
	 */
	private void changeTextChangeListenersForMcimCredentials() {
		userEdit.removeTextChangedListener(userEditWatcherForLoginScreen);
		userEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckMcimCredentials[0] = true;
					} else {
						inputFieldEmptyCheckMcimCredentials[0] = false;
					}
					enableLoginButtonOnMcimCredentialsScreen();
				}
			}
		});
		passEdit.removeTextChangedListener(passEditWatcherForLoginScreen);
		passEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckMcimCredentials[1] = true;
					} else {
						inputFieldEmptyCheckMcimCredentials[1] = false;
					}
					enableLoginButtonOnMcimCredentialsScreen();
				}
			}
		});
	}
	
	/**
	 * Does the same swap for all three boxes, with the new watchers feeding
	 * inputFieldEmptyCheckMcimDataAndCredentials.
	 */
	private void changeTextChangeListenersForMcimDataAndCredentials() {
		serverUrlEdit.removeTextChangedListener(urlEditWatcherForLoginScreen);
		serverUrlEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (serverUrlEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckMcimDataAndCredentials[0] = true;
					} else {
						inputFieldEmptyCheckMcimDataAndCredentials[0] = false;
					}
					enableLoginButtonOnMcimDataAndCredentialsScreen();
				}
			}
		});
		userEdit.removeTextChangedListener(userEditWatcherForLoginScreen);
		userEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckMcimDataAndCredentials[1] = true;
					} else {
						inputFieldEmptyCheckMcimDataAndCredentials[1] = false;
					}
					enableLoginButtonOnMcimDataAndCredentialsScreen();
				}
			}
		});
		passEdit.removeTextChangedListener(passEditWatcherForLoginScreen);
		passEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passEdit.isFocused()) {
					MAFLogger.i(LOG_TAG, "SupServerURL text changed");
					if (s.length() > 0) {
						inputFieldEmptyCheckMcimDataAndCredentials[2] = true;
					} else {
						inputFieldEmptyCheckMcimDataAndCredentials[2] = false;
					}
					enableLoginButtonOnMcimDataAndCredentialsScreen();
				}
			}
		});
	}

	/**
	 * Unlock screen: only the cleared password box is shown, without confirmation, checkbox or
	 * timeout. The three login flags are forced true, so any later enableLoginButton() call shows
	 * Next.
	 */
	private void showDataVaultScreen() {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_set_app_passcode");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		actionBar.allowNavigation(false);
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.SECURITY, View.VISIBLE);
		setFieldVisibility(FieldEnum.PASSCODE_CHECKBOX, View.GONE);

		setFieldVisibility(FieldEnum.VAULT_PASSWORD, View.VISIBLE);
		setFieldValue(FieldEnum.VAULT_PASSWORD, "");
		setFieldVisibility(FieldEnum.VAULT_CONFIRM_PASSWORD, View.GONE);
		setFieldValue(FieldEnum.VAULT_CONFIRM_PASSWORD, "");
		enableTimeoutSpinner(false, View.GONE);
		setLayoutVisibility(LayoutEnum.BUTTONS, View.VISIBLE);
		inputFieldEmptyCheck[0] = true;
		inputFieldEmptyCheck[1] = true;
		inputFieldEmptyCheck[2] = true;
	}
	
	/**
	 * Shows the server and login sections plus further details with the details area open, and
	 * hides the MCIM credentials description.
	 */
	private void showAutomaticWithoutAfaria() {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_action_bar_log_in");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		setLayoutVisibility(LayoutEnum.SERVER, View.VISIBLE);
		setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);
		int descId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS));
		findViewById(descId).setVisibility(View.GONE);
		setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.VISIBLE);

		toggleDetails(true);
		MAFLogger.i(LOG_TAG, "Current setting: Automatic login without Afaria");
	}

	/**
	 * Stores the listener and context, refills the boxes, then picks a screen. A registered
	 * context goes to passcode setup when the store is unavailable, to unlock when a passcode is
	 * set, and straight to onLogon otherwise. An unregistered one goes to the SSO passcode screen
	 * unless MCIM is off or skipped, and otherwise follows the AFARIA status. At logout no screen
	 * is chosen, but field errors and orientation are still applied.
	 */
	public void resolveLogonContext(LogonContext lgCtx, LogonContextListener logonContextListener, Context context) {
		MAFLogger.i(LOG_TAG, "Resolve logon context");
		this.logonContextListener = logonContextListener;
		this.lgCtx = lgCtx;
		fillInEditTexts(context);
		boolean isMCIM = lgCtx.getLogonConnection().isMcim();
		LogonCore.MCIMStatus mcimState = lgCtx.getMCIMState();
		if (!lgCtx.getLogonConnection().isAtLogout()) {
			if (lgCtx.isRegistered()) {
				if (!LogonCore.getInstance().isStoreAvailable()) {
					showPassCodeInput();
				} else {
					lgCtx.getLogonConnection().setAtVaultScreen(true);
					if (lgCtx.getPasscodeState()) {
						showDataVaultScreen();
					} else {
						onLogon();
					}
				}
			} else {
				if (isMCIM && !LogonCore.MCIMStatus.mcimSkipped.equals(mcimState)) {
					if (isMCIM && !LogonCore.MCIMStatus.mcimSkipped.equals(mcimState)) {
						showMcimScreen();
					}
				} else { // Afaria
					LogonCore.AfariaStatus aState = lgCtx.getAfariaState();
					switch (aState) {
					case kAfariaStatusCredentialsNeeded:
						showAfariaCredentialsScreen();
						break;
					// After provisioning, the boxes are refilled from the context again. The
					// certificate policy leads to the credentials screen and other policies lead
					// to the trimmed login layout.
					case kAfariaStatusProvisionComplete:
						fillInEditTexts(context);
						LogonCore.UserCreationPolicy ucPolicy = lgCtx.getLogonConnection().getUserCreationPolicy();
						if (LogonCore.UserCreationPolicy.certificate.equals(ucPolicy)) {
							showAfariaCredentialsScreen();
						} else {
							showAfariaScreen(lgCtx);
						}
						break;
					default:
						showAutomaticWithoutAfaria();
						break;
					}
				}
			}
			actionBar.allowNavigation(false);
		}
		markInvalidFields();
		updateOrientation();
	}

	/**
	 * Looks up a view whose id name equals each field key. An INVALID field gets its message only
	 * when that view exists and is visible; otherwise the case is just logged.
	 */
	private void markInvalidFields() {
		Map<String, LogonField> fields = lgCtx.getLogonFields();
		if (fields != null) {
			for (String key : fields.keySet()) {
				LogonField logonField = lgCtx.getLogonField(key);
				if (logonField.getValidationState().equals(LogonField.ValidationStateEnum.INVALID)) {
					MAFLogger.i(LOG_TAG, "Invalid field: " + logonField.getType());
					TextView textView = (TextView) findViewById(ResourceIdResolver.getResourceId(this.getContext(),
							ResourceIdResolver.ResourceGroupEnum.id, key));
					if (textView != null && textView.getVisibility() == View.VISIBLE) {
						textView.setError(getStringResource(logonField.getMessageName()));
					} else {
						MAFLogger.d(LOG_TAG, "The textview is not found or not visible: " + key);
					}
				}
			}
		}
	}

	/**
	 * Default Next or Log in item: submits through onLogon.
	 */
	private class DoneContextBarItem extends MAFActionBarItem {
		public DoneContextBarItem(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {
			onLogon();
		}
	}

	/**
	 * Copies only non-empty text, so an empty box leaves the field's previous value in place. A
	 * true result from validateField is treated as failure: the first failing field is marked and
	 * focused and submission stops. Only when both pass is the listener told the password was
	 * given.
	 */
	private class DoneContextBarItemAfariaCredentials extends MAFActionBarItem {
		public DoneContextBarItemAfariaCredentials(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {
			LogonField afariaUserField = (LogonField) lgCtx.getLogonField("AFARIAUSER");
			LogonField afariaPassField = (LogonField) lgCtx.getLogonField("AFARIAPASSWORD");
			if (afariaUserEdit.getText() != null && afariaUserEdit.getText().length() > 0) {
				String user = afariaUserEdit.getText().toString();
				afariaUserField.setValue(user);
			}

			if (afariaUserField.validateField()) {
				MAFLogger.i(LOG_TAG, "Validation error at field: " + afariaUserField.getId());
				afariaUserEdit.setError(getStringResource(afariaUserField.getMessageName()));
				afariaUserEdit.requestFocus();
				return;
			}

			if (afariaPassEdit.getText() != null && afariaPassEdit.getText().length() > 0) {
				String password = afariaPassEdit.getText().toString();
				afariaPassField.setValue(password);
			}

			if (afariaPassField.validateField()) {
				MAFLogger.i(LOG_TAG, "Validation error at field: " + afariaPassField.getId());
				afariaPassEdit.setError(getStringResource(afariaPassField.getMessageName()));
				afariaPassEdit.requestFocus();
				return;
			}
			
			logonContextListener.onPasswordGiven();

		}
	}
	
	/**
	 * Same two-step copy and validate for the endpoint user and password, ending in
	 * onPasswordGiven.
	 */
	private class DoneContextBarItemMcimCredentials extends MAFActionBarItem {
		public DoneContextBarItemMcimCredentials(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {		
			LogonField userField = (LogonField) lgCtx.getLogonField("ENDPOINTUSER");
			LogonField passField = (LogonField) lgCtx.getLogonField("ENDPOINTPASSWORD");

			if (userEdit.getText() != null && userEdit.getText().length() > 0) {
				String user = userEdit.getText().toString();
				userField.setValue(user);
			}

			if (userField.validateField()) {
				MAFLogger.i(LOG_TAG, "Validation error at field: " + userField.getId());
				userEdit.setError(getStringResource(userField.getMessageName()));
				userEdit.requestFocus();
				return;
			}

			if (passEdit.getText() != null && passEdit.getText().length() > 0) {
				String password = passEdit.getText().toString();
				passField.setValue(password);
			}

			if (passField.validateField()) {
				MAFLogger.i(LOG_TAG, "Validation error at field: " + passField.getId());
				passEdit.setError(getStringResource(passField.getMessageName()));
				passEdit.requestFocus();
				return;
			}
			logonContextListener.onPasswordGiven();
		}
	}

	/**
	 * Any input error is already marked on its box by fillLogonContext, so the item just returns
	 * without notifying the listener.
	 */
	private class DoneContextBarItemMcimDataAndCredentials extends MAFActionBarItem {
		public DoneContextBarItemMcimDataAndCredentials(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {
			try {
				fillLogonContext(idMatching);
			} catch (LogonViewException e) {
				MAFLogger.i(LOG_TAG, "there was an error with input fields");
				return;
			}

			logonContextListener.onPasswordGiven();
		}
	}

	/**
	 * Unlike the credential items, the password is copied even when empty, so validation sees the
	 * real input. The confirmation must have the same length and be a prefix, which makes it
	 * equal. Example: "abc" and "abc" pass, while "abc" and "abd" mark the confirmation box.
	 */
	private class DoneContextBarItemPassCode extends MAFActionBarItem {
		public DoneContextBarItemPassCode(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {
			String pass = vaultPassEdit.getText().toString();
			String confirm = vaultPassConfirmEdit.getText().toString();

			LogonField vaultPassField = (LogonField) lgCtx.getLogonField("GENERAL_VAULT_PASSWORD");
			vaultPassField.setValue(pass);

			if (vaultPassField.validateField()) {
				MAFLogger.i(LOG_TAG, "Validation error at field: " + vaultPassField.getId());
				vaultPassEdit.setError(getStringResource(vaultPassField.getMessageName()));
				vaultPassEdit.requestFocus();
				return;
			}
			if(confirm.length() == pass.length() && pass.substring(0, confirm.length()).equals(confirm)){
				MAFLogger.i(LOG_TAG, "dvtype: "+lgCtx.getLogonConnection().getDvType().toString());
				logonContextListener.onPasswordGiven();
			} else {
				MAFLogger.i(LOG_TAG, "Validation error at field: " + vaultPassField.getId());
				vaultPassConfirmEdit.setError(getStringResource("login_api_error_msg_passwords_do_not_match"));
				vaultPassConfirmEdit.requestFocus();
				return;
			}
		}
	}

	/**
	 * Checks only the password, with no confirmation, then runs the full onLogon path.
	 */
	private class DoneContextBarItemUnlock extends MAFActionBarItem {
		public DoneContextBarItemUnlock(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {
			String pass = vaultPassEdit.getText().toString();

			LogonField vaultPassField = (LogonField) lgCtx.getLogonField("GENERAL_VAULT_PASSWORD");
			vaultPassField.setValue(pass);

			if (vaultPassField.validateField()) {
				MAFLogger.i(LOG_TAG, "Validation error at field: " + vaultPassField.getId());
				vaultPassEdit.setError(getStringResource(vaultPassField.getMessageName()));
				vaultPassEdit.requestFocus();
				return;
			}
			onLogon();
		}
	}

	/**
	 * Stops quietly if fillLogonContext finds errors, since the boxes already show them. A
	 * non-empty USERNAME switches the connection to the manual creation policy before the listener
	 * receives the updated context.
	 */
	private void onLogon() {
		MAFLogger.i(LOG_TAG, "Processing logon information");
		LogonConnection logonConn = lgCtx.getLogonConnection();
		try {
			fillLogonContext(idMatching);
		} catch (LogonViewException e) {
			MAFLogger.i(LOG_TAG, "there was an error with input fields");
			return;
		}

		LogonField username = (LogonField) lgCtx.getLogonField("USERNAME");
		if (username.getStrValue() != null && !username.getStrValue().equals("")) {
			logonConn.setUserCreationPolicy(LogonCore.UserCreationPolicy.manual);
		}
		logonContextListener.onLogonContextUpdated(lgCtx);
	}

	/**
	 * Reads which screen is visible once, then visits every idMatching entry. Each entry may
	 * update the non-empty flags and rebuild the action bar. It is then copied into its LogonField
	 * and validated where that screen requires it. Errors are collected rather than stopping the
	 * loop, so every bad box is marked before the exception is thrown.
	 */
	private void fillLogonContext(Map<String, String> idMatching) throws LogonViewException {
		MAFLogger.i(LOG_TAG, "Fill up logon context from UI");
		boolean hasErrors = false;
		boolean onMcimSSOPasscodeScreen = false;
		String mcimId = layoutIdMap.get(LayoutEnum.MCIM);
		View mcimLayout = findViewById(ResourceIdResolver.getResourceId(this.getContext(),
				ResourceIdResolver.ResourceGroupEnum.id, mcimId));
		if (mcimLayout != null) {
			onMcimSSOPasscodeScreen = (mcimLayout.getVisibility() == View.VISIBLE);
		}
		boolean onAfariaCredentialsScreen = afariaCredentialsLayout.getVisibility() == View.VISIBLE;
		for (Map.Entry<String, String> idMatchingEntry : idMatching.entrySet()) {
			EditText editText = (EditText) findViewById(ResourceIdResolver.getResourceId(this.getContext(),
					ResourceIdResolver.ResourceGroupEnum.id, idMatchingEntry.getValue()));
			String value = editText.getText().toString();
			// Sets flags only, never clears them. Example: a URL box that has text sets both URL
			// flags, and an empty one leaves them as they were.
			if (idMatchingEntry.getValue().equals("maf_login_screen_edit_supserverurl") && value.length() > 0) {
				inputFieldEmptyCheck[0] = true;
				inputFieldEmptyCheckMcimDataAndCredentials[0] = true;
			}
			if (idMatchingEntry.getValue().equals("maf_login_screen_edit_epuser") && value.length() > 0) {
				inputFieldEmptyCheck[1] = true;
				inputFieldEmptyCheckMcimDataAndCredentials[1] = true;
			}
			if (idMatchingEntry.getValue().equals("maf_login_screen_edit_eppassword") && value.length() > 0) {
				inputFieldEmptyCheck[2] = true;
				inputFieldEmptyCheckMcimDataAndCredentials[2] = true;
			}
			if (idMatchingEntry.getValue().equals("maf_login_screen_edit_afariauser") && value.length() > 0) {
				inputFieldEmptyCheckAfariaCredentials[0] = true;
			}
			if (idMatchingEntry.getValue().equals("maf_login_screen_edit_afariapassword") && value.length() > 0) {
				inputFieldEmptyCheckAfariaCredentials[1] = true;
			}
			if (idMatchingEntry.getValue().equals("maf_login_screen_edit_mcimpasscode") && value.length() > 0) {
				inputFieldEmptyCheckMcim = true;
			}
			// The action bar is re-evaluated once per entry, using the flags updated so far. MCIM
			// connections that are not on the AFARIA layout are left unchanged here.
			if (afariaCredentialsLayout.getVisibility() == View.VISIBLE) {
				enableLoginButtonOnAfariaCredentialsScreen();
			} else if (!lgCtx.getLogonConnection().isMcim()) {
				if (!lgCtx.getLogonConnection().isAtVaultScreen()) {
					enableLoginButton();
				} else {
					enablePasscodeButton(true);
				}
			}
			// On the SSO passcode screen only the MCIMPASSCODE entry is copied and validated. All
			// other entries leave the context untouched.
			if (onMcimSSOPasscodeScreen) {
				if (idMatchingEntry.getValue().equals("maf_login_screen_edit_mcimpasscode")) {
					LogonField mcimPassField = (LogonField) lgCtx.getLogonField("MCIMPASSCODE");
					mcimPassField.setValue(value);
					if (mcimPassField.validateField()) {
						MAFLogger.i(LOG_TAG, "Validation error at field: " + mcimPassField.getId());
						mcimEdit.setError(getStringResource(mcimPassField.getMessageName()));
						mcimEdit.requestFocus();
						hasErrors = true;
					}
				}
			} else {
				// A NumberFormatException or NullPointerException from setValue is shown as a
				// not-a-number or mandatory-field error, and that entry skips validation.
				LogonField field = (LogonField) lgCtx.getLogonField(idMatchingEntry.getKey());
				try {
					field.setValue(value);
				} catch (NumberFormatException e) {
					hasErrors = true;
					editText.setError(getStringResource("login_api_error_msg_field_is_not_number"));
					continue;
				} catch (NullPointerException ne) {
					hasErrors = true;
					editText.setError(getStringResource("login_api_error_msg_field_is_mandatory"));
					continue;
				}
				// Outside the vault and AFARIA credential screens every field is validated. On the
				// AFARIA screen only its two fields are validated. At the vault screen nothing is
				// validated here; the action items check the password themselves.
				if (!lgCtx.getLogonConnection().isAtVaultScreen() && !onAfariaCredentialsScreen) {
					if (field.validateField()) {
						MAFLogger.i(LOG_TAG, "Validation error at field: " + field.getId());
						editText.setError(getStringResource(field.getMessageName()));
						hasErrors = true;
					}
				} else if (onAfariaCredentialsScreen && (idMatchingEntry.getValue()
						.equals("maf_login_screen_edit_afariauser") || idMatchingEntry.getValue()
						.equals("maf_login_screen_edit_afariapassword"))) {
					if (field.validateField()) {
						MAFLogger.i(LOG_TAG, "Validation error at field: " + field.getId());
						editText.setError(getStringResource(field.getMessageName()));
						editText.requestFocus();
						hasErrors = true;
					}
				}
			}
		}
		// The protocol is stored even when errors follow.
		if (plainHttpToggle != null) {
			boolean isHttps = !plainHttpToggle.isChecked();
			lgCtx.getLogonConnection().setHttps(isHttps);
		}
		// A single exception with the ERROR_INVALID_INPUT_DATA code covers all failed entries.
		if (hasErrors) {
			LogonViewException exception = new LogonViewException(ERROR_INVALID_INPUT_DATA,
					getStringResource("login_screen_error_invalid_input_data"));
			throw exception;
		}
	}
	
	/**
	 * The dialog is kept in the static field so any instance's hideProgress can dismiss it.
	 */
	public void showProgress(Context ctx, String title, String message) {
		MAFLogger.i(LOG_TAG, "Show progress dialog");
		
		pd = LogonProgressDialog.show(ctx, title, message);
		
		isShowingProgressDialog = true;
	}

	/**
	 * Uses the default title and text string resources.
	 */
	public void showProgress(Context ctx) {
		Resources res = getResources();
		showProgress(ctx, res.getString(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.string,
				"login_screen_progress_dialog_title")), res.getString(ResourceIdResolver.getResourceId(
				getContext(), ResourceIdResolver.ResourceGroupEnum.string, "login_screen_progress_dialog_text")));
		isShowingProgressDialog = true;		
	}
	
	/**
	 * Dismisses the dialog when one was shown and always clears the flag.
	 */
	public void hideProgress() {
		MAFLogger.i(LOG_TAG, "Hide progress dialog");
		if(pd != null){
			pd.dismiss();
		}
		isShowingProgressDialog = false;
	}

	public boolean isShowingProgressDialog() {
		return isShowingProgressDialog;
	}
	
	// These methods no longer have any effect
	@Deprecated
	public void setActionBarAppTitle(String title) {
		// left blank intentionally
	}

	@Deprecated
	public void setActionBarBackArrow(boolean backArrowNeeded) {
		// left blank intentionally
	}

	@Deprecated
	public void setActionBarIcon(int drawableResourceId) {
		// left blank intentionally
	}

	/**
	 * Carries a code such as ERROR_INVALID_INPUT_DATA next to the localized message.
	 * fillLogonContext throws it and the submit paths catch it.
	 */
	public static class LogonViewException extends Exception {

		private static final long serialVersionUID = -2239070213732599113L;
		private String errorCode;

		public String getErrorCode() {
			return errorCode;
		}

		public LogonViewException(String errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}

		public LogonViewException(String errorCode, String message, Throwable root) {
			super(message, root);
			this.errorCode = errorCode;
		}
	}

	/**
	 * Resolves a string resource by name through ResourceIdResolver.
	 */
	private String getStringResource(String key) {
		return getResources().getString(
				ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.string, key));
	}

	/**
	 * Reads the static flag, so it reflects the last enableSplashScreen call made on any instance.
	 */
	public boolean isAtSplashScreen() {
		return isShowingSplashScreen;
	}

	/**
	 * Re-syncs the passcode-lock checkbox from the context's passcode state. initFinished is false
	 * during setChecked so that the sync does not start another store password change.
	 */
	public void secureStorePasswordChanged(boolean success, String errorMessage) {
		initFinished = false;
		if (lgCtx.getPasscodeState()) {
			passcodeLockToggle.setChecked(true);
		} else {
			passcodeLockToggle.setChecked(false);
		}
		initFinished = true;
	}

}
