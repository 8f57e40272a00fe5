/*
 * Builds one Android view that holds the logon screens: splash, server and user fields, AFARIA
 * credentials, MCIM passcode, vault passcode entry and passcode settings. It shows one group of
 * layouts at a time and hides the rest. resolveLogonContext reads the LogonContext and picks the
 * screen. Text watchers record in boolean flag arrays which required editors hold text, and the
 * enable methods turn those flags into action bar items. Each item's performAction copies input
 * into LogonFields, validates it and reports to the LogonContextListener. Widgets are found by id
 * name through ResourceIdResolver and the static maps, and many widget references and flags are
 * static, so every instance shares them.
 */
package com.sap.maf.tools.logon.logonui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;
import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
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
import com.sap.smp.client.mobileplace.AuthConfig;
import com.sap.smp.client.mobileplace.ConfigurationController;
import com.sap.smp.client.mobileplace.GenericConfig;
import com.sap.smp.client.mobileplace.IConfigurationParameters;
import com.sap.smp.client.mobileplace.IInvalidConfigurationParameters;
import com.sap.smp.client.mobileplace.IValidConfigurationParameters;
import com.sap.smp.client.mobileplace.Saml2Config;
import com.sap.smp.client.mobileplace.UIBlocker;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Reskinnable view of the MAF Logon UI.<br>
 * It holds all screens of the logon flow (splash, login, MCIM, AFARIA, passcode) in one layout, switches between them according to the
 * {@link LogonContext} and fills the LogonContext from the user input.
 */
public class LogonView extends LinearLayout {

	/**
	 * This enum collect the names of the UI nodes controlled by the Logon Flow, which are <b>layouts</b>.
	 */
	protected static enum LayoutEnum {

		/**
		 * The AFARIA credentials block.<br>
		 */
		AFARIA,

		/**
		 * The MCIM block with the SSO passcode editor.<br>
		 */
		MCIM,

		/**
		 * The block for changing a passcode.<br>
		 */
		PASSCODE_CHANGE,

		/**
		 * Block for the server fields.<br>
		 */
		SERVER,

		/**
		 * Block for the user fields with it's labels and separator line.<br>
		 */
		LOGIN,

		/**
		 * Block that holds the DV passcode input fields and it's labels.<br>
		 */
		SECURITY,

		/**
		 * Block of buttons.<br>
		 */
		BUTTONS,

		/**
		 * Block for the fields that are hidden by default, but by a switch can be activated, which are for providing optional server connection
		 * informations.<br>
		 */
		FURTHERLOGIN

	}

	/**
	 * This enum collect the names of all of the UI nodes controlled by the Logon Flow, which are different views.<br>
	 */
	@SuppressWarnings("unused")
	protected static enum FieldEnum {

		/**
		 * The field for SUP SERVER URL user input.<br>
		 */
		SERVER_URL,

		/**
		 * Field for SUP SERVER Port input.<br>
		 */
		SERVER_PORT,

		/**
		 * Field for SUP SERVER FARMID input.<br>
		 */
		SERVER_FARMID,

		/**
		 * Optional SUP field for setting the SecurityConfig.
		 */
		SECURITY_CONFIG,

		/**
		 * Optional SUP field for setting the Url Suffix.
		 */
		URL_SUFFIX,

		/**
		 * Point of input for the endpoint user name.<br>
		 */
		ENDPOINT_USER,

		/**
		 * Point of input for the endpoint password.<br>
		 */
		ENDPOINT_PASSWORD,

		/**
		 * Point of input for user name, at AFARIA installations only.<br>
		 */
		AFARIA_USER,

		/**
		 * Point of input for password, at AFARIA installations only.<br>
		 */
		AFARIA_PASSWORD,

		/**
		 * Point of input for the SUP user name.<br>
		 */
		SUP_USER,

		/**
		 * Point of input for the activation code.<br>
		 */
		SUP_ACTIVATION_CODE,

		/**
		 * The domain input field.
		 */
		DOMAIN, GATEWAYCLIENT, PINGPATH,

		/**
		 * Field for the passcode input.<br>
		 */
		VAULT_PASSWORD,

		/**
		 * Field for the confirmation of the recently added passcode.<br>
		 */
		VAULT_CONFIRM_PASSWORD,

		/**
		 * This field holds the MCIM SSO passcode.<br>
		 */
		MCIM_PASSCODE,

		/**
		 * Checkbox controlling the 'more details' option at the currently visible screen.<br>
		 */
		DETAILS_CHECKBOX,

		/**
		 * Checkbox controlling the https status.<br>
		 */
		HTTPS_STATUS_CHECKBOX,

		/**
		 * Checkbox controlling the gateway only option.<br>
		 */
		GW_ONLY_CHECKBOX,

		/**
		 * Label view for the HTTPS status switch.<br>
		 */
		LABEL_HTTPS_STATUS,

		/**
		 * Label view for the gateway only switch.<br>
		 */
		LABEL_GW_ONLY,

		/**
		 * Label view for the SUP SERVER URL user input.<br>
		 */
		LABEL_SERVER_URL,

		/**
		 * Label view for the endpoint user name input.<br>
		 */
		LABEL_ENDPOINT_USER,

		/**
		 * Label view for the endpoint password input.<br>
		 */
		LABEL_ENDPOINT_PASSWORD,

		/**
		 * Label view for the SUP user name input.<br>
		 */
		LABEL_SUP_USER,

		/**
		 * Label view for the activation code input.<br>
		 */
		LABEL_SUP_ACTIVATION_CODE,

		/**
		 * Label view for the SUP SERVER Port input.<br>
		 */
		LABEL_SERVER_PORT,
		/**
		 * The labels beside the optional security config and URL suffix editors;
		 * setLabelsVisibility and applyFieldVisibility switch them together with their editors.
		 */
		LABEL_SECURITY_CONFIG, LABEL_URL_SUFFIX,

		/**
		 * Label view for SUP SERVER FARMID input.<br>
		 */
		LABEL_SERVER_FARMID,

		/**
		 * Label view for the backend password.
		 */
		LABEL_BACKEND_PASSWORD,

		/**
		 * A description text for the MCIM credentials screen, where appears only the user and the password fields.<br>
		 */
		TEXTFIELD_MCIM_CREDENTIALS,

		/**
		 * Description text of the login layout.<br>
		 */
		TEXTFIELD_LOGIN,

		/**
		 * Title label of the login layout.<br>
		 */
		LABEL_LOGIN,

		/**
		 * Separator line of the login layout.<br>
		 */
		SEPARATOR_LOGIN_LAYOUT,

		/**
		 * A description text for the backend password.<br>
		 */
		TEXTFIELD_BACKEND_PASSWORD,

		/**
		 * Label view for the domain input field.<br>
		 */
		LABEL_DOMAIN, LABEL_GATEWAYCLIENT, LABEL_PINGPATH,

		/**
		 * Checkbox controlling the passcode option at the passcode setup screen.
		 */
		PASSCODE_CHECKBOX,

		/**
		 * Dropdown selector
		 */
		TIMEOUT_SPINNER,

	}

	/**
	 * These id names are the default ones used in the xmls for all setups.<br>
	 */
	protected static Map<LayoutEnum, String> layoutIdMap = new HashMap<LayoutEnum, String>();
	/**
	 * Maps each FieldEnum constant to the id name of its widget; the static block below gives
	 * every constant an entry, so setFieldVisibility, getFieldVisibility and setFieldValue can
	 * resolve any of them.
	 */
	protected static Map<FieldEnum, String> fieldIdMap = new HashMap<FieldEnum, String>();

	/**
	 * The default API Field IDs to their View identifiers, keys are Strings.<br>
	 */
	protected static Map<String, String> idMatching = new HashMap<String, String>();

	/**
	 * the relational values for ViewIds and ApiIds.
	 */
	static {

		// Default representations of LogonFields to xml defined editors
		idMatching.put("SUP_SERVER_URL", "maf_login_screen_edit_supserverurl");
		// Keys are LogonField ids passed to lgCtx.getLogonField in fillLogonContext, and values
		// are EditText id names. A HashMap gives no iteration order, so fillLogonContext must not
		// depend on the order in which fields are visited. The confirmation passcode editor has no
		// entry, so it is never copied into the context.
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
		idMatching.put("GATEWAYCLIENT", "maf_login_screen_edit_gatewayclient");
		idMatching.put("DOMAIN", "maf_login_screen_edit_domain");
		idMatching.put("SUP_PINGPATH", "maf_login_screen_edit_pingpath");

		/**** Layout enum enties handling start here ****/
		layoutIdMap.put(LayoutEnum.AFARIA, "maf_login_screen_layout_afaria_credentials");
		// Each of the eight LayoutEnum constants gets an entry. hideAllUIElements looks up every
		// LayoutEnum value here, so a new constant without an entry would pass a null id name to
		// the resolver.
		layoutIdMap.put(LayoutEnum.MCIM, "maf_login_screen_layout_mcim");
		layoutIdMap.put(LayoutEnum.PASSCODE_CHANGE, "maf_login_screen_layout_passcode_change");
		layoutIdMap.put(LayoutEnum.SERVER, "maf_login_screen_layout_server");
		layoutIdMap.put(LayoutEnum.LOGIN, "maf_login_screen_layout_login");
		layoutIdMap.put(LayoutEnum.SECURITY, "maf_login_screen_layout_security");
		layoutIdMap.put(LayoutEnum.BUTTONS, "maf_login_screen_layout_buttons");
		layoutIdMap.put(LayoutEnum.FURTHERLOGIN, "maf_login_screen_layout_further_details");
		/**** Layout enum enties handling end here ****/

		/**** Fields enum enties handling start here ****/
		fieldIdMap.put(FieldEnum.SERVER_URL, "maf_login_screen_edit_supserverurl");
		// Editor ids match the idMatching values for the same fields, so both maps address the
		// same widgets; VAULT_CONFIRM_PASSWORD exists only in this map.
		fieldIdMap.put(FieldEnum.ENDPOINT_USER, "maf_login_screen_edit_epuser");
		fieldIdMap.put(FieldEnum.ENDPOINT_PASSWORD, "maf_login_screen_edit_eppassword");
		fieldIdMap.put(FieldEnum.AFARIA_USER, "maf_login_screen_edit_afariauser");
		fieldIdMap.put(FieldEnum.AFARIA_PASSWORD, "maf_login_screen_edit_afariapassword");
		fieldIdMap.put(FieldEnum.SUP_USER, "maf_login_screen_edit_supuser");
		fieldIdMap.put(FieldEnum.SUP_ACTIVATION_CODE, "maf_login_screen_edit_actcode");
		fieldIdMap.put(FieldEnum.VAULT_PASSWORD, "maf_login_screen_edit_vaultpassword");
		fieldIdMap.put(FieldEnum.VAULT_CONFIRM_PASSWORD, "maf_login_screen_confirm_vaultpassword");
		fieldIdMap.put(FieldEnum.SERVER_PORT, "maf_login_screen_edit_supserverport");
		fieldIdMap.put(FieldEnum.SERVER_FARMID, "maf_login_screen_edit_supserverfarmid");
		fieldIdMap.put(FieldEnum.SECURITY_CONFIG, "maf_login_screen_edit_supsecurityconfig");
		fieldIdMap.put(FieldEnum.URL_SUFFIX, "maf_login_screen_edit_urlsuffix");
		fieldIdMap.put(FieldEnum.MCIM_PASSCODE, "maf_login_screen_edit_mcimpasscode");
		fieldIdMap.put(FieldEnum.DOMAIN, "maf_login_screen_edit_domain");
		fieldIdMap.put(FieldEnum.GATEWAYCLIENT, "maf_login_screen_edit_gatewayclient");
		fieldIdMap.put(FieldEnum.PINGPATH, "maf_login_screen_edit_pingpath");
		// Checkbox, label and text ids follow. Several label ids have the login_screen_ prefix
		// without maf_, and the lookup is by exact name, so these strings must equal the ids in
		// the inflated layout.
		fieldIdMap.put(FieldEnum.DETAILS_CHECKBOX, "maf_login_screen_toggle_details");
		fieldIdMap.put(FieldEnum.PASSCODE_CHECKBOX, "maf_login_screen_check_passcode");
		fieldIdMap.put(FieldEnum.HTTPS_STATUS_CHECKBOX, "maf_login_screen_toggle_protocol");
		fieldIdMap.put(FieldEnum.GW_ONLY_CHECKBOX, "maf_login_screen_toggle_gwonly");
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
		fieldIdMap.put(FieldEnum.LABEL_HTTPS_STATUS, "maf_login_screen_text_protocolswitch");
		fieldIdMap.put(FieldEnum.LABEL_GW_ONLY, "maf_login_screen_text_gwonlyswitch");
		fieldIdMap.put(FieldEnum.LABEL_DOMAIN, "maf_login_screen_text_domain");
		fieldIdMap.put(FieldEnum.LABEL_GATEWAYCLIENT, "maf_login_screen_text_gatewayclient");
		fieldIdMap.put(FieldEnum.LABEL_PINGPATH, "maf_login_screen_text_pingpath");
		fieldIdMap.put(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS, "maf_login_screen_mcim_credentials_description");
		fieldIdMap.put(FieldEnum.TEXTFIELD_LOGIN, "maf_login_screen_logon_description");
		fieldIdMap.put(FieldEnum.TEXTFIELD_BACKEND_PASSWORD, "maf_login_screen_text_backendpassword_description");
		fieldIdMap.put(FieldEnum.SEPARATOR_LOGIN_LAYOUT, "maf_login_screen_layout_separator");
		fieldIdMap.put(FieldEnum.TIMEOUT_SPINNER, "maf_login_screen_timeout_spinner");
		/**** Fields enum enties handling end here ****/
	}

	/**
	 * Logon state the screens read and write. It is null during construction, so the first
	 * fillInEditTexts call leaves every editor empty. resolveLogonContext assigns it, and
	 * initTimeoutSpinner and showPassCodeInput replace it with LogonManager's context.
	 */
	protected LogonContext lgCtx;
	/**
	 * Receives onLogonContextUpdated, onPasswordGiven and onLogonCanceled. It is assigned only in
	 * resolveLogonContext, so that method must have run before any action bar item or the back
	 * navigation is used.
	 */
	private LogonContextListener logonContextListener;

	/**
	 * Order is sup server url - user name - password
	 */
	private boolean[] inputFieldEmptyCheck = new boolean[] { false, false, false };

	/**
	 * Order is vault password - confirm vault password
	 */
	private boolean[] inputFieldEmptyCheckVault = new boolean[] { false, false };

	/**
	 * MCIM passcode field
	 */
	private boolean inputFieldEmptyCheckMcim = false;

	/**
	 * User name - Password
	 */
	private boolean[] inputFieldEmptyCheckMcimCredentials = new boolean[] { false, false };

	/**
	 * Server Url - User name - Password
	 */
	private boolean[] inputFieldEmptyCheckMcimDataAndCredentials = new boolean[] { false, false, false };

	/**
	 * AFARIA login - AFARIA password
	 */
	private boolean[] inputFieldEmptyCheckAfariaCredentials = new boolean[] { false, false };

	/**
	 * Supportability logger for this view. Most messages go either here or to MAFLogger, depending
	 * on MAFLogonUISupportabilitySettings; markInvalidFields writes to both.
	 */
	private ClientLogger smpLogger;
	protected Context ctx;
	/**
	 * The five action items that removeActionsFromActionBar takes off. Every enabling path calls
	 * that method before adding a newly created item, and DoneContextBarItemAfariaCredentials is
	 * also stored in doneItem, so it is removed with the rest.
	 */
	private MAFActionBarItem doneItem;
	private DoneContextBarItemPassCode doneItemVault;
	private DoneContextBarItemUnlock doneItemUnlock;
	private DoneContextBarItemMcimCredentials doneItemMcimCredentials;
	private DoneContextBarItemMcimDataAndCredentials doneItemMcimDataAndCredentials;
	/**
	 * Fixed ids passed to each MAFActionBarItem constructor; the AFARIA credentials item reuses
	 * doneItemId.
	 */
	private static final int doneItemId = 1000;
	private static final int doneItemVaultId = 1001;
	private static final int doneItemUnlockId = 1002;
	private static final int mcimCredentialsItemId = 1003;
	private static final int mcimDataAndCredentialsItemId = 1004;

	/**
	 * Found in fillInEditTexts during construction, before setChangeListeners attaches anything
	 * that can call the enable methods.
	 */
	private MAFActionBar actionBar;

	/** For mobileplace configuration parameters. */
	private boolean useMobilePlace = false;
	/**
	 * Static, so all LogonView instances share these widgets and each construction overwrites them
	 * with its own inflated views. The text watchers and action items read the editors through
	 * these fields.
	 */
	private static EditText serverUrlEdit, userEdit, passEdit,
	afariaUserEdit, afariaPassEdit, vaultPassConfirmEdit, vaultPassEdit, mcimEdit;
	private static CheckBox plainHttpToggle, gwOnly;

	/**
	 * Display metrics refreshed on each draw and before each orientation update; updateOrientation
	 * derives the paddings from them.
	 */
	private static DisplayMetrics dpm = null;
	/**
	 * Last rotation value seen by updateOrientation. onDraw compares the current rotation to it
	 * and redoes the padding only when they differ.
	 */
	private static int landscape = 0;
	/**
	 * Single progress dialog for all instances. isShowingProgressDialog stops showProgress from
	 * opening a second one until hideProgress clears it.
	 */
	private static LogonProgressDialog pd = null;
	private static boolean isShowingProgressDialog = false;

	/**
	 * Timeouts in seconds, index-aligned with the six writable spinner entries built in
	 * initTimeoutSpinner. Position 2, the 5 minute entry, stores 300.
	 */
	private static int[] defaultTouts = { 0, 60, 300, 900, 1800, 3600 };

	/**
	 * Starts true and is changed only by enableSplashScreen. While it is true, resolveLogonContext
	 * only prefills the editors and shows no screen.
	 */
	private static boolean isShowingSplashScreen = true;

	/**
	 * Set from outside through the static setters. While either flag is true, resolveLogonContext
	 * opens the passcode change screen instead of the unlock screen and keeps back navigation
	 * allowed, and enableSplashScreen skips resolving for registered apps.
	 */
	private static boolean isPasscodeExpired = false;
	private static boolean isPolicyChanged = false;

	/**
	 * Screen size class from the configuration, computed once per instance; updateOrientation pads
	 * and shows labels differently only on large or xlarge screens.
	 */
	boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

	/**
	 * We need this watchers to enable/disable text fields depending on other field's state
	 */
	private TextWatcher userEditWatcherForLoginScreen, passEditWatcherForLoginScreen, urlEditWatcherForLoginScreen;

	/**
	 * AFARIA credentials layout
	 */
	private View afariaCredentialsLayout;

	/**
	 * View for change passcode button
	 */
	private MAFButton changePasscodeButton;

	/**
	 * View for passcode lock timeout section
	 */
	private LinearLayout timeoutSection;

	/**
	 * Flag helps to avoid unnecessary changeSecureStorePassword() calls
	 */
	private boolean initFinished = false;

	/**
	 * Passcode setting checkbox
	 */
	private MAFCheckBox passcodeLockToggle;
	/**
	 * Containers whose side padding updateOrientation sets; internalInit assigns them before its
	 * first updateOrientation call.
	 */
	private static LinearLayout container;
	private static LinearLayout epcontainer;
	private static LinearLayout detcontainer;

	/**
	 * Passcode timeout spinner
	 */
	private MAFSpinner timeoutSpinner = null;
	/**
	 * One back handler, reused whenever the action bar navigation is reset; it reports
	 * cancellation to the listener.
	 */
	private MAFNavigationAction navigationAction;

	/**
	 * Settings copied from LogonManager by applyFieldVisibility. Each flag below starts true and
	 * keeps its previous value when the map has no key for it.
	 */
	private Map<SharedPreferenceKeys, Boolean> fieldVisibility = new HashMap<SharedPreferenceKeys, Boolean>();
	private boolean supServerUrlVisibility = true;
	private boolean supServerPortVisibility = true;
	private boolean supServerFarmIdVisibility = true;
	private boolean securityConfigVisibility = true;
	private boolean urlSuffixVisibility = true;
	private boolean mobileuserVisibility = true;
	private boolean activationcodeVisibility = true;
	private boolean usernameVisibility = true;
	private boolean passwordVisibility = true;
	private boolean httpsStatusVisibility = true;
	private boolean gwOnlyVisibility = true;
	private boolean domainVisibility = true;
	private boolean gatewayclientVisibility = true;
	private boolean pingpathVisibility = true;
	/**
	 * Private preference file. It is assigned only after internalInit returns, so code reached
	 * during construction must not read it.
	 */
	private SharedPreferences prefs;
	/**
	 * Set by showPassCodeLockLayout. While it is non-null, it is the Context for spinner lookups
	 * and the Activity whose back press changeBackAction triggers, and onConfigurationChanged
	 * skips the vault evaluation. changeBackAction clears it.
	 */
	private Activity logonPassChangeActivity;
	/**
	 * Results of the last configuration download, written by the completion listener in
	 * initMobilePlace. A valid response fills host through auth configs; an invalid one fills
	 * code, lang, logtoken and message. resolveLogonContext clears the error fields after showing
	 * them.
	 */
	private String mp_host;
	private String mp_port;
	private String mp_protocol;
	private String mp_relayPath;
	private String mp_farmId;
	private java.util.List<AuthConfig> mp_authConfList;
	private String mp_code;
	private String mp_lang;
	private String mp_logtoken;
	private String mp_message;

	public LogonView(Context context) {
		this(context, null);
	}

	/**
	 * Order matters: ctx and smpLogger must be set before internalInit, which logs and resolves
	 * ids through ctx.
	 */
	public LogonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		smpLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.logonui");
		// View groups skip onDraw by default; turning this off lets onDraw run and notice rotation
		// changes.
		setWillNotDraw(false);
		internalInit(context);
		this.prefs = ctx.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
	}

	/**
	 * Recomputes the action bar for the visible screen from the editors' current text rather than
	 * from the flag arrays. Which screen is shown is detected from the visibility of the AFARIA,
	 * MCIM and SECURITY layouts and of the MCIM credentials text.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		boolean atAfariaCredentialsScreen = findViewById(
				ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, layoutIdMap.get(LayoutEnum.AFARIA))).getVisibility() == View.VISIBLE;
		boolean atMcimScreen = findViewById(
				ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, layoutIdMap.get(LayoutEnum.MCIM))).getVisibility() == View.VISIBLE;
		boolean atVaultScreen = findViewById(
				ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, layoutIdMap.get(LayoutEnum.SECURITY))).getVisibility() == View.VISIBLE;
		boolean atMcimCredentialsScreen = ((TextView) findViewById(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS)))).getVisibility() == View.VISIBLE;
		// None of those visible means the server and user form. For example, url and user filled
		// but password empty falls to enableLoginButton(), which then decides from
		// inputFieldEmptyCheck.
		if (!atAfariaCredentialsScreen && !atMcimScreen && !atVaultScreen && !atMcimCredentialsScreen) {
			if (serverUrlEdit.getText().length() > 0 && userEdit.getText().length() > 0 && passEdit.getText().length() > 0) {
				enableLoginButton(true);
			} else {
				enableLoginButton();
			}
		} else {
			// MCIM layout visible without the vault layout: only the SSO passcode editor decides.
			if (atMcimScreen && !atVaultScreen) {
				if (mcimEdit.getText().length() > 0) {
					enableMcimActions(true);
				} else {
					enableMcimActions();
				}
			} else {
				// The MCIM credentials text alone is visible, so only the user and password
				// editors decide; the server url is not needed there.
				if (!atMcimScreen && !atVaultScreen && atMcimCredentialsScreen) {
					if (userEdit.getText().length() > 0 && passEdit.getText().length() > 0) {
						enableLoginButtonOnMcimCredentialsScreen(true);
					} else {
						enableLoginButtonOnMcimCredentialsScreen();
					}
				} else {
					// The AFARIA credentials layout is visible, so both AFARIA editors must hold
					// text.
					if (!atMcimScreen && !atVaultScreen && !atMcimCredentialsScreen && atAfariaCredentialsScreen) {
						if (afariaUserEdit.getText().length() > 0 && afariaPassEdit.getText().length() > 0) {
							enableLoginButtonOnAfariaCredentialsScreen(true);
						} else {
							enableLoginButtonOnAfariaCredentialsScreen();
						}
					} else {
						// Otherwise the passcode screen is shown, unless the passcode change screen is open
						if (logonPassChangeActivity == null) {
							enableLoginButtonOnVaultInputScreen();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on every draw, because setWillNotDraw(false) is set in the constructor. It redoes the
	 * paddings only when the rotation differs from the one updateOrientation stored.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		dpm = ctx.getResources().getDisplayMetrics();
		if (LogonView.landscape != ((android.app.Activity) ctx).getWindow().getWindowManager().getDefaultDisplay().getOrientation()) {
			updateOrientation();
		}
		super.onDraw(canvas);
	}

	/**
	 * Inflates the universal layout into this view and wires it up. The containers must be found
	 * before updateOrientation pads them. fillInEditTexts runs before setChangeListeners, so its
	 * prefill setText and setChecked calls fire no watchers or listeners while lgCtx is still
	 * null; it also creates the action bar items the listeners later use.
	 */
	private void internalInit(Context context) {
		String msg = "Initialization of LogonView";
		MAFLogger.i(LOG_TAG, msg);
		smpLogger.logInfo(msg);
		int layoutId = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.layout, "maf_login_screen_universal");
		LayoutInflater.from(context).inflate(layoutId, this);

		LogonView.container = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_layout_servercontainer"));
		LogonView.epcontainer = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_layout_epcontainer"));
		LogonView.detcontainer = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"login_screen_layout_details"));

		afariaCredentialsLayout = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id,
				layoutIdMap.get(LayoutEnum.AFARIA)));
		navigationAction = new MAFNavigationAction();
		fillInEditTexts(context);
		setChangeListeners(context);

		// Restyles the whole inflated tree after the listeners are attached.
		MAFUIFactory.getInstance().reskinUI(this);
		dpm = ctx.getResources().getDisplayMetrics();

		updateOrientation();
	}

	/**
	 * Rotation 0 or 2 on a large or xlarge screen wider than 800 dp centres the form. For example,
	 * widthPixels 2560 at density 2.0 is 1280 dp, and each side padding is (int)((2560 - 800) /
	 * 2.0) / 2 = 440. Other rotations on large screens get 25 on both sides. Everything else,
	 * including large screens at rotation 0 or 2 that are 800 dp wide or less, gets 10 and hides
	 * the labels.
	 */
	private void updateOrientation() {
		dpm = ctx.getResources().getDisplayMetrics();
		LogonView.landscape = ((android.app.Activity) ctx).getWindow().getWindowManager().getDefaultDisplay().getOrientation();

		if ((LogonView.landscape == 0 || LogonView.landscape == 2) && (int) (dpm.widthPixels / dpm.density) > 800 && (xlarge || large)) {
			((LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_main"))).setPadding(10, 0, 10, 0);
			LogonView.container.setPadding((int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0, (int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0);
			LogonView.epcontainer.setPadding((int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0, (int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0);
			LogonView.detcontainer.setPadding((int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0, (int) ((dpm.widthPixels - 800) / dpm.density) / 2, 0);
			setLabelsVisibility(VISIBLE);
		} else if (LogonView.landscape != 0 && LogonView.landscape != 2 && (xlarge || large)) {
			// Large screens in rotated orientation
			((LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_main"))).setPadding(10, 0, 10, 0);
			LogonView.container.setPadding(25, 0, 25, 0);
			LogonView.epcontainer.setPadding(25, 0, 25, 0);
			LogonView.detcontainer.setPadding(25, 0, 25, 0);

			setLabelsVisibility(VISIBLE);
		} else {
			((LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_main"))).setPadding(0, 0, 0, 0);
			LogonView.container.setPadding(10, 0, 10, 0);
			LogonView.epcontainer.setPadding(10, 0, 10, 0);
			LogonView.detcontainer.setPadding(10, 0, 10, 0);

			setLabelsVisibility(GONE);
		}

	}

	/**
	 * Fills the static editor fields and attaches listeners. The single-field watchers act only
	 * while their editor has focus, so setText calls on an unfocused editor, such as prefill,
	 * leave the flag arrays unchanged; fillLogonContext and the show methods adjust the flags in
	 * those cases.
	 */
	private void setChangeListeners(Context context) {

		afariaUserEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.AFARIA_USER)));
		afariaUserEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The focus check keeps programmatic text changes from touching the AFARIA flags.
				if (afariaUserEdit.isFocused()) {
					if (s.length() > 0) {
						inputFieldEmptyCheckAfariaCredentials[0] = true;
					} else {
						inputFieldEmptyCheckAfariaCredentials[0] = false;
					}
					enableLoginButtonOnAfariaCredentialsScreen();
				}
			}
		});

		afariaPassEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.AFARIA_PASSWORD)));
		afariaPassEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (afariaPassEdit.isFocused()) {
					if (s.length() > 0) {
						inputFieldEmptyCheckAfariaCredentials[1] = true;
					} else {
						inputFieldEmptyCheckAfariaCredentials[1] = false;
					}
					enableLoginButtonOnAfariaCredentialsScreen();
				}
			}
		});

		// The url, user and password watchers are kept in fields so that the MCIM screens can
		// remove exactly these instances and register their own.
		serverUrlEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_URL)));
		urlEditWatcherForLoginScreen = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (serverUrlEdit.isFocused()) {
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

		userEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.ENDPOINT_USER)));
		userEditWatcherForLoginScreen = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (userEdit.isFocused()) {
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

		passEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.ENDPOINT_PASSWORD)));
		passEditWatcherForLoginScreen = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (passEdit.isFocused()) {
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

		vaultPassEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.VAULT_PASSWORD)));
		vaultPassEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				// Logs only real typing in the passcode editor, then updates the first vault flag.
				if (vaultPassEdit.isFocused()) {
					String msg = "Vault password text changed";
					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, msg);
					} else {
						smpLogger.logInfo(msg);
					}
					if (s.length() > 0) {
						inputFieldEmptyCheckVault[0] = true;
					} else {
						inputFieldEmptyCheckVault[0] = false;
					}
					enableLoginButtonOnVaultInputScreen();
				}
			}
		});

		// The confirmation watcher has no focus check, so the setText("") in showDataVaultScreen
		// also runs it and re-evaluates the vault action.
		vaultPassConfirmEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.VAULT_CONFIRM_PASSWORD)));
		vaultPassConfirmEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String pass = vaultPassEdit.getText().toString();
				String confirm = vaultPassConfirmEdit.getText().toString();
				// Marks a mismatch as soon as the confirmation stops being a prefix of the
				// passcode. With passcode "abcd", "abc" passes, "abx" fails the prefix test and
				// "abcde" fails on length.
				if (confirm.length() > pass.length()) {
					vaultPassConfirmEdit.setError(getStringResource("login_api_error_msg_passwords_do_not_match"));
				} else {
					// confirm is no longer than pass on this path, so the substring bounds hold.
					if (!pass.substring(0, confirm.length()).equals(confirm)) {
						vaultPassConfirmEdit.setError(getStringResource("login_api_error_msg_passwords_do_not_match"));
					}
				}
				// The second flag needs both fields non-empty, not matching;
				// DoneContextBarItemPassCode compares them again on submit.
				if (pass.length() > 0 && confirm.length() > 0) {
					inputFieldEmptyCheckVault[1] = true;
				} else {
					inputFieldEmptyCheckVault[1] = false;
				}
				enableLoginButtonOnVaultInputScreen();
			}
		});

		mcimEdit = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.MCIM_PASSCODE)));
		mcimEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (mcimEdit.isFocused()) {
					if (s.length() > 0) {
						inputFieldEmptyCheckMcim = true;
					} else {
						inputFieldEmptyCheckMcim = false;
					}
					enableMcimActions();
				}
			}
		});

		// Reregister button set up.
		Button reregisterButton = (Button) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_button_reregister"));
		// Opens ForgotPassDialog with an empty string and an empty flag array; lgCtx and the
		// listener are read at click time, not when the listener is attached.
		reregisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String msg = "Reregister process";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.d(LOG_TAG, msg);
				} else {
					smpLogger.logDebug(msg);
				}
				ForgotPassDialog forgotPassDialog = new ForgotPassDialog(ctx, lgCtx, logonContextListener, "", new boolean[0]);
				forgotPassDialog.show();
			}
		});

		// Login confirmation button for application launch confirm screen set up.
		Button loginButton = (Button) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "splash_screen_button_login"));
		// Splash login button. For a registered context, resolveLogonContext still sees the splash
		// flag, so it only refreshes the editors; the splash is left only when a passcode is in
		// use. An unregistered context leaves the splash directly, and enableSplashScreen(false)
		// then resolves the context itself.
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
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

		Button sampleDataButton = (Button) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "splash_screen_button_sample_data"));
		sampleDataButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				LogonUIFacade.getInstance().startDemoMode();
			}
		});

		CheckBox detailToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.DETAILS_CHECKBOX)));
		// The details checkbox shows or hides the details container through toggleDetails.
		detailToggle.setEnabled(true);
		detailToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				toggleDetails(checked);
			}
		});

		CheckBox passcodeToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.PASSCODE_CHECKBOX)));
		// Ignored when the DV type is alwaysoff or alwayson. Otherwise checking switches to
		// defaulton, shows both passcode fields and the timeout spinner, and removes the done
		// action until they are filled. Unchecking switches to defaultoff and offers done at once.
		// The type is read from LogonManager's context but written to lgCtx.
		passcodeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				DVType dvtype = LogonManager.getInstance().getLogonContext(ctx).getDvType();
				if (dvtype != DVType.alwaysoff && dvtype != DVType.alwayson) {
					if (checked) {
						lgCtx.setDvType(DVType.defaulton);
						lgCtx.setPasscodeState(true);
						showPasscodeFields(true);
						enableTimeoutSpinner(lgCtx.isPwdPolicyWritable(), View.VISIBLE);
						enablePasscodeButton(false);
					} else {
						lgCtx.setDvType(DVType.defaultoff);
						lgCtx.setPasscodeState(false);
						showPasscodeFields(false);
						enableTimeoutSpinner(false, View.GONE);
						enablePasscodeButton(true);
					}
				}
			}
		});

		plainHttpToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_toggle_protocol"));
		gwOnly = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_toggle_gwonly"));

		// The checkbox means plain HTTP, so the stored flag is its negation: checked turns HTTPS
		// off.
		plainHttpToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton button, boolean checked) {
				lgCtx.setServerHttps(!checked);

			}
		});

		// Forgot SSO passcode button
		MAFButton forgotPassButton = (MAFButton) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_button_mcim_forgot"));
		// Opens the SSO passcode help dialog with the context passed to setChangeListeners.
		forgotPassButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ForgotSsoPasscodeDialog forgotSso = new ForgotSsoPasscodeDialog(context);
				forgotSso.show();
			}
		});

		// Option to skip the MCIM SSO passcode
		MAFButton skipMcimButton = (MAFButton) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_button_mcim_skip"));
		// Marks the SSO passcode as skipped in LogonCore and clears the MCIM editor. Then it shows
		// the AFARIA login layout for AFARIA contexts, otherwise the regular server and user form.
		skipMcimButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogonCore.getInstance().skipSSOPasscode();
				if (mcimEdit != null) {
					mcimEdit.setText("");
				}
				if (lgCtx.isAfaria()) {
					showAfariaScreen(lgCtx);
				} else {
					showAutomaticWithoutAfaria();
				}
			}
		});

		// On click listener for change passcode button

		changePasscodeButton = (MAFButton) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_button_change_passcode"));
		timeoutSection = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_passcode_lock_timeout_section"));
		passcodeLockToggle = (MAFCheckBox) findViewById((ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_toggle_passcode")));
		// initFinished is false while showPassCodeLockLayout or secureStorePasswordChanged sets
		// this checkbox, so only a user tap starts a secure store password change. The change
		// button and timeout section follow the checked state in both cases.
		passcodeLockToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (initFinished) {
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							LogonUIFacade.getInstance().changeSecureStorePassword(ctx, isChecked);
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

		// Reads the passcode state from LogonManager at click time and posts the change to the UI
		// thread.
		changePasscodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogonContext lgCtx = LogonManager.getInstance().getLogonContext(ctx);
						LogonUIFacade.getInstance().changeSecureStorePassword(ctx, lgCtx.getPasscodeState());
					}
				});
			}
		});

		// From here on, checkbox changes count as user actions.
		this.initFinished = true;
	}

	/**
	 * Fill in edit text fields in login screen with available data.
	 * 
	 * @param context
	 */
	private void fillInEditTexts(Context context) {

		String msg = "Preparation of edit fields, listeners, spinner";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()){
			MAFLogger.i(LOG_TAG, msg);
		} else {
			smpLogger.logInfo(msg);
		}
		// Copyright text display
		String copyrightResName = "sap_uex_gold_stripe_copyright";
		int resIdText = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, copyrightResName);
		int resIdView = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, copyrightResName);
		if (resIdText > -1 && resIdView > -1) {
			TextView tv = (TextView) findViewById(resIdView);
			if (tv != null) {
				String text = String.format(this.getResources().getString(resIdText), (char) 169);
				tv.setText(text);
			}
		}
		// Prefilled fields

		String supServerUrl = null;
		String epUser = null;
		String supServerPort = null;
		String supServerFarmId = null;
		String securityConfig = null;
		String urlSuffix = null;
		String gatewayclient = null;
		String domain = null;
		String pingpath = null;
		boolean https = false;

		// During construction lgCtx is null, so every value stays null and https stays false.
		// Later calls from resolveLogonContext prefill from the context.
		if (this.lgCtx != null) {
			epUser = this.lgCtx.getLogonField("ENDPOINTUSER").getStrValue();
			supServerUrl = this.lgCtx.getLogonField("SUP_SERVER_URL").getStrValue();
			supServerPort = this.lgCtx.getLogonField("SUP_SERVER_PORT").getStrValue();
			supServerFarmId = this.lgCtx.getLogonField("SUP_SERVER_FARMID").getStrValue();
			securityConfig = this.lgCtx.getLogonField("SECURITYCONFIG").getStrValue();
			urlSuffix = this.lgCtx.getLogonField("URL_SUFFIX").getStrValue();
			gatewayclient = this.lgCtx.getLogonField("GATEWAYCLIENT").getStrValue();
			domain = this.lgCtx.getLogonField("DOMAIN").getStrValue();
			pingpath = this.lgCtx.getLogonField("SUP_PINGPATH").getStrValue();
			https = this.lgCtx.isServerHttps();
		}

		// Hide details section if server url, farm id and port are available

		boolean showDetailsArea = false;

		// The details area opens when url, farm id or port is null; an empty string counts as
		// present here.
		if (supServerUrl == null || supServerFarmId == null || supServerPort == null) {
			showDetailsArea = true;
		}

		toggleDetails(showDetailsArea);

		EditText editSupServerUrl = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_URL)));
		EditText editSupServerPort = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_PORT)));
		EditText editSupServerFarmId = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SERVER_FARMID)));
		EditText editSupServerUrlSuffix = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.URL_SUFFIX)));
		EditText editGatewayClient = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_edit_gatewayclient"));
		EditText editDomain = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_edit_domain"));
		EditText editPingPath = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_edit_pingpath"));
		EditText editSecurityConfig = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.SECURITY_CONFIG)));
		EditText editEpUser = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.ENDPOINT_USER)));
		EditText editEpPass = (EditText) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.ENDPOINT_PASSWORD)));

		// Only url and user are set before the flag checks below. The password editor is never
		// prefilled, so its flag reflects only text already typed.
		editSupServerUrl.setText(supServerUrl);
		editEpUser.setText(epUser);

		// Mark prefilled fields as not empty
		if ((supServerUrl != null && supServerUrl.length() > 0) || this.useMobilePlace) {
			// Flags are only raised here, never lowered. While mobile place is in use, url and
			// user count as filled even when empty.
			this.inputFieldEmptyCheck[0] = true;
		}

		if (editEpUser.length() > 0 || this.useMobilePlace) {
			this.inputFieldEmptyCheck[1] = true;
		}

		if (editEpPass != null && editEpPass.length() > 0) {
			this.inputFieldEmptyCheck[2] = true;
		}

		// setText on these editors runs no watcher code, because none of them is focused or
		// watched during prefill.
		editSupServerPort.setText(supServerPort);
		editSupServerFarmId.setText(supServerFarmId);
		editSecurityConfig.setText(securityConfig);
		editSupServerUrlSuffix.setText(urlSuffix);
		editGatewayClient.setText(gatewayclient);
		editDomain.setText(domain);
		editPingPath.setText(pingpath);

		// The items are created here so that all five fields are set before the first
		// removeActionsFromActionBar call. The enable methods later replace them with new
		// instances carrying the next label.
		actionBar = (MAFActionBar) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_actionbar"));

		int loginText = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_button_login_text");
		actionBar.setaLabel(context.getResources().getString(loginText));
		actionBar.addNavigationAction(navigationAction);

		int actionBarText = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_log_in");
		doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
		doneItemMcimCredentials = new DoneContextBarItemMcimCredentials(mcimCredentialsItemId, -1, actionBarText);
		doneItemMcimDataAndCredentials = new DoneContextBarItemMcimDataAndCredentials(mcimDataAndCredentialsItemId, -1, actionBarText);
		int actionBarTextVault = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_done");
		doneItemVault = new DoneContextBarItemPassCode(doneItemVaultId, -1, actionBarTextVault);
		doneItemUnlock = new DoneContextBarItemUnlock(doneItemUnlockId, -1, actionBarTextVault);
		// Evaluates the flag set for the layout on screen: AFARIA credentials if that layout is
		// visible, otherwise the server and user flags.
		if (afariaCredentialsLayout.getVisibility() == View.VISIBLE) {
			enableLoginButtonOnAfariaCredentialsScreen();
		} else {
			enableLoginButton();
		}

		plainHttpToggle = (CheckBox) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_toggle_protocol"));
		// Checked means plain HTTP, so an HTTPS context leaves the box unchecked.
		if (!https) {
			plainHttpToggle.setChecked(true);
		} else {
			plainHttpToggle.setChecked(false);
		}
	}

	/**
	 * Toggle detailed server info group.
	 * 
	 * @param toggled
	 *            true if details should be visible
	 * @see #showDetailsToggleButton(boolean)
	 */
	private void toggleDetails(boolean toggled) {
		// The checkbox stays visible in both states; only the details container is shown or
		// hidden. When setChecked changes the value, its listener calls this method once more with
		// the same value. That second setChecked changes nothing, so the calls stop there.
		String msg = "Toggle details";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, msg);
		} else {
			smpLogger.logInfo(msg);
		}
		View preferenceContainer = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, "login_screen_layout_details"));
		CheckBox detailsButton = (CheckBox) findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.DETAILS_CHECKBOX)));
		detailsButton.setChecked(toggled);
		detailsButton.setVisibility(View.VISIBLE);
		if (toggled) {
			preferenceContainer.setVisibility(View.VISIBLE);
		} else {
			preferenceContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the details toggle button.
	 * 
	 * @param show
	 *            true to show the buton
	 */
	private void showDetailsToggleButton(boolean show) {
		// Only the toggle itself is hidden; the details container keeps its current visibility.
		View checkbox = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.DETAILS_CHECKBOX)));
		if (show) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the actual visibility of a specified to layout.
	 * 
	 * @param layoutName
	 *            id of the layout
	 * @param visibility
	 *            either View.VISIBLE or View.GONE
	 */
	protected void setLayoutVisibility(LayoutEnum layoutName, int visibility) {
		// setNodeVisibility applies the value to every descendant. Showing a layout therefore also
		// shows children hidden earlier, which is why the show methods hide descriptions and rows
		// after showing their layout.
		String layoutId = layoutIdMap.get(layoutName);
		View layout = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, layoutId));
		setNodeVisibility(layout, visibility);
	}

	/**
	 * Sets the actual visibility of a specified field.
	 * 
	 * @param id
	 *            the id of the UI element
	 * @param visibility
	 *            either View.VISIBLE or View.GONE
	 */
	protected void setFieldVisibility(FieldEnum id, int visibility) {
		// Changes only this view, not its children, unlike setLayoutVisibility.
		String fieldId = fieldIdMap.get(id);
		View field = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, fieldId));
		field.setVisibility(visibility);
	}

	/**
	 * Returns the view's own flag, which can be VISIBLE while a parent is gone.
	 */
	protected int getFieldVisibility(FieldEnum id) {
		String fieldId = fieldIdMap.get(id);
		View field = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, fieldId));
		return field.getVisibility();
	}

	/**
	 * Allow or prohibit user modifications on an (edit) field.
	 * 
	 * @param id
	 *            the id of the field
	 * @param enable
	 *            true to allow modifications
	 */
	protected void enableField(FieldEnum id, boolean enable) {
		// Focusable is always set true; only touch focus and the enabled state follow the
		// argument.
		String fieldId = fieldIdMap.get(id);
		View field = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, fieldId));
		field.setFocusable(true);
		field.setFocusableInTouchMode(enable);
		field.setEnabled(enable);
	}

	/**
	 * Enables the login button when all fields are filled
	 */
	private void enableLoginButton() {
		// Any false flag leaves only the back navigation. In both cases allowNavigation(false) is
		// called afterwards.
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
	 * The SSO passcode needs only its single flag to offer the next action.
	 */
	private void enableMcimActions() {
		boolean enable = true;
		if (!inputFieldEmptyCheckMcim) {
			enable = false;
		}
		enableMcimActions(enable);
	}

	/**
	 * Under alwaysoff, alwayson and defaultoff, enable stays true without looking at the fields.
	 * Only defaulton checks input: both vault flags while the confirmation editor is shown, only
	 * the first while it is gone, as on the unlock screen.
	 */
	private void enableLoginButtonOnVaultInputScreen() {
		boolean enable = true;
		if (!DVType.alwaysoff.equals(this.lgCtx.getDvType())) {
			if (DVType.defaulton.equals(this.lgCtx.getDvType())) {
				if (vaultPassConfirmEdit.getVisibility() != View.GONE) {
					for (boolean fieldEnabled : inputFieldEmptyCheckVault) {
						if (!fieldEnabled) {
							enable = false;
							break;
						}
					}
				} else if (!inputFieldEmptyCheckVault[0]) {
					enable = false;
				}
			}
		}
		enablePasscodeButton(enable);
		actionBar.allowNavigation(false);
	}

	/**
	 * Enables or disables buttons of the action bar.
	 * 
	 * @param enable
	 *            true to enable, disable login but enable back button if false
	 */
	private void enableLoginButton(boolean enable) {
		// Each enable creates a new DoneContextBarItem labelled with the next text rather than the
		// log in text used in fillInEditTexts. Both branches remove all five items first and put
		// back the cancel navigation.
		if (enable) {
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_next");
			doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItem);
			actionBar.addNavigationAction(navigationAction);

		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(navigationAction);
		}
	}

	private void enableLoginButtonOnAfariaCredentialsScreen(boolean enable) {
		if (enable) {
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_next");
			// With MCIM state mcimProvisionedLogonData, the item validates and submits only the
			// AFARIA fields; otherwise the generic item stores the gateway choice and runs
			// onLogon.
			if (LogonCore.MCIMStatus.mcimProvisionedLogonData.equals(this.lgCtx.getMCIMState())) {
				doneItem = new DoneContextBarItemAfariaCredentials(doneItemId, -1, actionBarText);
			} else {
				doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
			}
			actionBar.addDefaultAction(doneItem);
			actionBar.addNavigationAction(navigationAction);

		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(navigationAction);
		}
	}

	private void enableLoginButtonOnMcimCredentialsScreen(boolean enable) {
		if (enable) {
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_next");
			doneItemMcimCredentials = new DoneContextBarItemMcimCredentials(mcimCredentialsItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItemMcimCredentials);
			actionBar.addNavigationAction(navigationAction);

		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(navigationAction);
		}
	}

	private void enableLoginButtonOnMcimDataAndCredentialsScreen(boolean enable) {
		if (enable) {
			removeActionsFromActionBar();
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_next");
			doneItemMcimDataAndCredentials = new DoneContextBarItemMcimDataAndCredentials(mcimDataAndCredentialsItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItemMcimDataAndCredentials);
			actionBar.addNavigationAction(navigationAction);

		} else {
			removeActionsFromActionBar();
			actionBar.addNavigationAction(navigationAction);
		}
	}

	/**
	 * Unlike the other enable methods, this one never re-adds the navigation action, and disabling
	 * removes only doneItem.
	 */
	private void enableMcimActions(boolean enable) {
		if (enable) {
			removeActionsFromActionBar();
			// Adding submit button
			int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_next");
			doneItem = new DoneContextBarItem(doneItemId, -1, actionBarText);
			actionBar.addDefaultAction(doneItem);

		} else {
			actionBar.removeDefaultAction(doneItem);
		}
	}

	/**
	 * At the vault screen, enabling offers the unlock item, which checks only the passcode,
	 * together with back navigation. Elsewhere it offers the set-passcode item, which also
	 * compares the confirmation, without navigation.
	 */
	private void enablePasscodeButton(boolean enable) {
		if (lgCtx.isAtVaultScreen()) {
			{
				if (enable) {
					removeActionsFromActionBar();
					int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_done");
					doneItemUnlock = new DoneContextBarItemUnlock(doneItemUnlockId, -1, actionBarText);
					actionBar.addDefaultAction(doneItemUnlock);
					actionBar.addNavigationAction(navigationAction);

				} else {
					removeActionsFromActionBar();
					actionBar.addNavigationAction(navigationAction);
				}
			}
		} else {
			if (enable) {
				removeActionsFromActionBar();
				int actionBarText = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_done");
				doneItemVault = new DoneContextBarItemPassCode(doneItemVaultId, -1, actionBarText);
				actionBar.addDefaultAction(doneItemVault);

			} else {
				removeActionsFromActionBar();
			}
		}
	}

	/**
	 * The backButton vs. caller event listener helper class.<br>
	 */
	private class MAFNavigationAction implements View.OnClickListener {
		/**
		 * Reports cancellation with the current lgCtx; the listener must have been set by
		 * resolveLogonContext.
		 */
		@Override
		public void onClick(View v) {
			LogonView.this.logonContextListener.onLogonCanceled(LogonView.this.lgCtx);
		}

	}

	/**
	 * Sets the value of an EditText field from the specified UI element
	 * 
	 * @param id
	 *            the id of the UI element
	 * @param value
	 *            the new value of the EditText field
	 */
	protected void setFieldValue(FieldEnum id, String value) {
		// A view that is not an EditText, including a missing one (null), only gets a warning
		// logged.
		View view = findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(id)));
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			editText.setText(value);
		} else {
			String msg = "Field isn't EditText!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.w(LOG_TAG, msg);
			} else {
				smpLogger.logWarning(msg);
			}
		}
	}

	protected void setFieldValue(FieldEnum id, boolean checked) {
		View view = findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(id)));
		if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox) view;
			cb.setChecked(checked);
		} else {
			String msg = "Field isn't CheckBox!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.w(LOG_TAG, msg);
			} else {
				smpLogger.logWarning(msg);
			}
		}
	}

	/**
	 * Sets visibility of dedicated label views on/off the EditText fields.
	 * 
	 * @param visibility
	 *            View.VISIBLE or View.GONE
	 */
	protected void setLabelsVisibility(int visibility) {

		// Showing is conditional on the matching editor being visible, so editors hidden by
		// configuration keep their labels hidden. Hiding applies to all twelve labels
		// unconditionally. The HTTPS and gateway-only labels are not handled here.
		if (visibility == VISIBLE) {
			if (this.getFieldVisibility(FieldEnum.SERVER_URL) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_SERVER_URL, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.ENDPOINT_USER) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_ENDPOINT_USER, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.ENDPOINT_PASSWORD) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_ENDPOINT_PASSWORD, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.SUP_USER) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_SUP_USER, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.SUP_ACTIVATION_CODE) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_SUP_ACTIVATION_CODE, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.SERVER_PORT) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.SECURITY_CONFIG) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_SECURITY_CONFIG, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.URL_SUFFIX) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_URL_SUFFIX, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.SERVER_FARMID) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.DOMAIN) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_DOMAIN, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.GATEWAYCLIENT) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_GATEWAYCLIENT, visibility);
			}

			if (this.getFieldVisibility(FieldEnum.PINGPATH) == VISIBLE) {
				setFieldVisibility(FieldEnum.LABEL_PINGPATH, visibility);
			}
		} else {

			setFieldVisibility(FieldEnum.LABEL_SERVER_URL, visibility);
			setFieldVisibility(FieldEnum.LABEL_ENDPOINT_USER, visibility);
			setFieldVisibility(FieldEnum.LABEL_ENDPOINT_PASSWORD, visibility);
			setFieldVisibility(FieldEnum.LABEL_SUP_USER, visibility);
			setFieldVisibility(FieldEnum.LABEL_SUP_ACTIVATION_CODE, visibility);
			setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, visibility);
			setFieldVisibility(FieldEnum.LABEL_SECURITY_CONFIG, visibility);
			setFieldVisibility(FieldEnum.LABEL_URL_SUFFIX, visibility);
			setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, visibility);
			setFieldVisibility(FieldEnum.LABEL_DOMAIN, visibility);
			setFieldVisibility(FieldEnum.LABEL_GATEWAYCLIENT, visibility);
			setFieldVisibility(FieldEnum.LABEL_PINGPATH, visibility);
		}

	}

	/**
	 * Show or hide splash screen background. If hidden, the login screen is shown and the logon context is resolved.
	 * 
	 * @param enable
	 *            true to show splash screen.
	 * 
	 */
	public void enableSplashScreen(boolean enable) {

		// cleaning up all views which may be visible

		hideAllUIElements();

		// Every layout in layoutIdMap is hidden first, so no form from an earlier state stays
		// visible under the splash or the login container.
		int splashId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_splash_screen");
		View splash = findViewById(splashId);

		int loginId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen");
		View login = findViewById(loginId);

		int abarId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_actionbar");
		View abar = findViewById(abarId);

		if (enable) {
			isShowingSplashScreen = true;
			splash.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);

			abar.setVisibility(View.GONE);
		} else {
			// The flag is cleared before resolveLogonContext runs below, because that method shows
			// nothing while the splash flag is set.
			isShowingSplashScreen = false;
			splash.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
			abar.setVisibility(View.VISIBLE);

			// cleaning up all actions which may be visible

			removeActionsFromActionBar();

			// Unregistered: resolve, then turn MCIM off when the ClientHub library or service is
			// not available. Registered: resolve only when a passcode is set and neither expiry
			// nor a policy change is pending.
			if (!LogonUIFacade.getInstance().getLogonCore().isRegistered() && this.lgCtx != null) {
				resolveLogonContext(lgCtx, logonContextListener, ctx);
				if ((!ClientHubAccessHelper.getInstance().isLibrary() || !ClientHub.getInstance().isAvailable()) && lgCtx.isMcim()) {
					lgCtx.setMCIM(false);
				}
			} else {
				if (LogonUIFacade.getInstance().isPasscodeSet() && this.lgCtx != null && !isPasscodeExpired && !isPolicyChanged) {
					resolveLogonContext(lgCtx, logonContextListener, ctx);
				}
			}

		}
	}

	/**
	 * Initialize the {@link #timeoutSpinner} if it is necessary
	 */
	private void initTimeoutSpinner(String spinnerId) {
		// With a passcode change Activity present, the spinner field is not looked up again and
		// keeps the instance togglePasscodeLockTimeout just created. Otherwise the spinner is
		// found by spinnerId in this view.
		Context context = null;
		// At logon password change the passed Activity is used as Context
		if (this.logonPassChangeActivity != null) {
			context = this.logonPassChangeActivity;
		} else {
			context = ctx;
			this.timeoutSpinner = (MAFSpinner) findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, spinnerId));
		}

		// The timeout comes from LogonCore's context, while lgCtx is replaced with LogonManager's
		// context on the next lines, a side effect callers rely on.
		int vaultTimeout = LogonCore.getInstance().getLogonContext().getVaultTimeout();
		String[] myToutListItems;

		int indexOfTimeout = -1;

		this.lgCtx = LogonManager.getInstance().getLogonContext(ctx);

		// Writable policy: six fixed choices, preselected when the current value is in
		// defaultTouts. A value such as 120 matches none of them, so no selection is made.
		if (this.lgCtx.isPwdPolicyWritable()) {

			// Read defined timeout options
			String tout_immediate = getStringResource("login_timeout_immediate");
			String tout_minute = getStringResource("login_timeout_minute");
			String tout_minutes = getStringResource("login_timeout_minutes");

			myToutListItems = new String[] { tout_immediate, "1 " + tout_minute, "5 " + tout_minutes, "15 " + tout_minutes, "30 " + tout_minutes, "60 " + tout_minutes };

			// Select the current timeout if it is one of the default options

			if (vaultTimeout >= 0) {
				for (int i = 0; i < defaultTouts.length; i++) {
					if (defaultTouts[i] == vaultTimeout) {
						indexOfTimeout = i;
						break;
					}
				}
			}
		} else {
			// Show the timeout from the password policy as the only option
			String timeoutFromServer = "";
			// Read-only policy: one entry describing the value. For example, 45 gives "45
			// seconds", 150 rounds 2.5 up to "3 minutes", and 5400 rounds 1.5 up to "2 hours". A
			// negative value gives an empty entry.
			if (vaultTimeout >= 0) {
				if (vaultTimeout < 60) {
					if (vaultTimeout == 0) {
						timeoutFromServer = getStringResource("login_timeout_immediate");
					} else {
						if (vaultTimeout == 1) {
							timeoutFromServer = "1 " + getStringResource("login_timeout_second");
						} else {
							timeoutFromServer = vaultTimeout + " " + getStringResource("login_timeout_seconds");
						}
					}
				} else if (vaultTimeout == 60) {
					timeoutFromServer = "1 " + getStringResource("login_timeout_minute");
				} else if (vaultTimeout < 3600) {
					timeoutFromServer = Math.round(vaultTimeout / 60.0f) + " " + getStringResource("login_timeout_minutes");
				} else if (vaultTimeout == 3600) {
					timeoutFromServer = "1 " + getStringResource("login_timeout_hour");
				} else if (vaultTimeout > 3600) {
					timeoutFromServer = Math.round(vaultTimeout / 3600.0f) + " " + getStringResource("login_timeout_hours");
				}
			}
			myToutListItems = new String[] { timeoutFromServer };
		}
		MAFSpinnerArrayAdapter<String> adapter = new MAFSpinnerArrayAdapter<String>(context, myToutListItems);
		adapter.setDropDownViewResource(17367056);
		timeoutSpinner.setAdapter(adapter);

		// The index stays -1 on the read-only path, so setSelection is called only for a matching
		// writable value.
		if (indexOfTimeout > -1) {
			timeoutSpinner.setSelection(indexOfTimeout);
		}
		timeoutSpinner.setOnItemSelectedListener(new myOnItemSelectedListener());
	}

	/**
	 * The local spinner shadows the field and is found by the fixed id name. Visibility goes
	 * through fieldIdMap's TIMEOUT_SPINNER entry, which names the same id.
	 */
	private void enableTimeoutSpinner(boolean enable, int visibility) {
		MAFSpinner timeoutSpinner = (MAFSpinner) findViewById(ResourceIdResolver.getResourceId(this.logonPassChangeActivity != null ? this.logonPassChangeActivity : ctx,
				ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_timeout_spinner"));
		timeoutSpinner.setEnabled(enable);
		setFieldVisibility(FieldEnum.TIMEOUT_SPINNER, visibility);
	}

	/**
	 * The on item selectior class definition.<br>
	 */
	public class myOnItemSelectedListener implements OnItemSelectedListener {

		/**
		 * The position indexes defaultTouts, which fits the six-entry writable list: choosing the
		 * 15 minute entry at position 3 stores 900. Nothing is written unless the context reports
		 * the timeout as writable.
		 */
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			if (LogonCore.getInstance().getLogonContext().isVaultTimeoutWritable()) {
				LogonCore.getInstance().getLogonContext().setVaultTimeout(defaultTouts[pos]);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * A helper method to remove all the actions from the {@link #actionBar}.
	 */
	private void removeActionsFromActionBar() {
		// Removes all five stored items; the navigation action is left as it is.
		actionBar.removeDefaultAction(doneItem);
		actionBar.removeDefaultAction(doneItemVault);
		actionBar.removeDefaultAction(doneItemUnlock);
		actionBar.removeDefaultAction(doneItemMcimCredentials);
		actionBar.removeDefaultAction(doneItemMcimDataAndCredentials);
	}

	/**
	 * Hides all layouts and all of their child views.
	 */
	protected void hideAllUIElements() {
		// Hides each of the eight layouts with all its descendants. Views outside them, such as
		// the splash and the action bar, keep their state.
		for (LayoutEnum parent : LayoutEnum.values()) {
			String layoutId = layoutIdMap.get(parent);
			View layout = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, layoutId));
			setNodeVisibility(layout, GONE);
		}
	}

	/**
	 * This method sets the visibility of a view and of all views under it.
	 * 
	 * @param view
	 */
	private void setNodeVisibility(View view, int visibility) {
		// Children are handled before the node itself; the view passed in must not be null.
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
	 * Shows the ChangePasscodeScreen
	 * 
	 * @param logonPassChangeActivity
	 */
	public void showPassCodeLockLayout(Activity logonPassChangeActivity) {
		// Avoid unnecessary changePassword calls
		this.initFinished = false;

		this.logonPassChangeActivity = logonPassChangeActivity;

		// enableSplashScreen(false) may resolve the context and show another screen, so the
		// passcode change layout is applied after it and after a second hideAllUIElements.
		enableSplashScreen(false);
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.PASSCODE_CHANGE, View.VISIBLE);
		// The checkbox must be set first, because togglePasscodeLockTimeout and
		// togglePasscodeChangeButton read its checked state.
		togglePasscodeLockCheckbox();
		togglePasscodeLockTimeout();
		togglePasscodeChangeButton();
		// Runs after togglePasscodeLockTimeout has put a new spinner in place, so the adapter and
		// listener go onto that new instance.
		initTimeoutSpinner("maf_login_screen_passcode_lock_timeout");
		changeBackAction();
		actionBar.allowNavigation(true);

		// On expiry or a policy change, the lock switch and timeout sections are hidden, so
		// neither the passcode state nor the timeout can be changed here.
		if (isPasscodeExpired() || isPolicyChanged()) {
			setNodeVisibility(findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_passcode_lock_switch_section")),
			                  View.GONE);
			setNodeVisibility(findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id,
			                                                                "maf_login_screen_passcode_lock_timeout_section")), View.GONE);

		}
		this.initFinished = true;
	}

	private void changeBackAction() {
		// Replaces the back handler with one that presses back on the passcode change Activity, or
		// on the host Activity. It then clears the Activity reference and restores the normal
		// cancel handler, so it acts only once.
		actionBar.addNavigationAction(new View.OnClickListener() {
			public void onClick(View v) {
				((android.app.Activity) (logonPassChangeActivity != null ? logonPassChangeActivity : ctx)).onBackPressed();
				if (logonPassChangeActivity != null) {
					logonPassChangeActivity = null;
				}
				actionBar.addNavigationAction(navigationAction);
			}
		});

	}

	/**
	 * Shows the passcode screen for further user inputs.
	 */
	public void showPassCodeInput() {
		// initTimeoutSpinner runs first and also refreshes lgCtx, which the DV type branches below
		// read.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_set_app_passcode");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		actionBar.allowNavigation(false);
		initTimeoutSpinner(fieldIdMap.get(FieldEnum.TIMEOUT_SPINNER));
		this.lgCtx = LogonManager.getInstance().getLogonContext(ctx);

		hideAllUIElements();
		setLayoutVisibility(LayoutEnum.SECURITY, View.VISIBLE);
		DVType dvt = this.lgCtx.getDvType();
		// alwayson: no checkbox, and done waits for input. alwaysoff and defaultoff: passcode
		// fields hidden and done offered at once. defaulton: checkbox checked and done waits.
		// setFieldValue on the checkbox runs its listener when the value changes, which repeats
		// the same field, spinner and button updates.
		if (dvt.equals(DVType.alwayson)) {
			setFieldVisibility(FieldEnum.PASSCODE_CHECKBOX, View.GONE);
			enablePasscodeButton(false);
			enableTimeoutSpinner(lgCtx.isPwdPolicyWritable(), View.VISIBLE);
		} else if (dvt.equals(DVType.alwaysoff)) {
			setFieldVisibility(FieldEnum.PASSCODE_CHECKBOX, View.GONE);
			showPasscodeFields(false);
			enablePasscodeButton(true);
			enableTimeoutSpinner(false, View.GONE);
		} else if (dvt.equals(DVType.defaultoff)) {
			setFieldValue(FieldEnum.PASSCODE_CHECKBOX, false);
			showPasscodeFields(false);
			enablePasscodeButton(true);
			enableTimeoutSpinner(false, View.GONE);
		} else {
			setFieldValue(FieldEnum.PASSCODE_CHECKBOX, true);
			enablePasscodeButton(false);
			enableTimeoutSpinner(lgCtx.isPwdPolicyWritable(), View.VISIBLE);
		}

		EditText vpEditText = (EditText) findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.VAULT_PASSWORD)));
		String errorText;
		int eCode = 0;
		// The last exception text is parsed as a number. Non-numeric text logs an error and leaves
		// eCode 0, which shows no error.
		try {
			eCode = Integer.parseInt(lgCtx.getLastException());
		} catch (NumberFormatException e) {
			String msg = "Invalid error number format!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg);
			} else {
				smpLogger.logError(msg);
			}
		}
		// Codes 51 to 56 each pick their own passcode-rule message; any other nonzero code gets
		// the generic message.
		switch (eCode) {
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
		case 0:
			errorText = "";
			break;
		default:
			errorText = getStringResource("login_api_error_msg_password_unidentified_error");
			vpEditText.setError(errorText);
		}
		// Focus goes to the passcode editor, so an error message set above is shown right away.
		vpEditText.invalidate();
		vpEditText.requestFocus();
		actionBar.allowNavigation(false);
	}

	private void showPasscodeFields(boolean show) {

		View vp = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.VAULT_PASSWORD)));
		View cvp = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.VAULT_CONFIRM_PASSWORD)));

		if (show) {
			vp.setVisibility(View.VISIBLE);
			cvp.setVisibility(View.VISIBLE);
		} else {
			vp.setVisibility(View.GONE);
			cvp.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing.
	 */
	public void showNoPassCodeInput() {

	}

	/**
	 * Shows the login layout with the credentials description for AFARIA onboarding.<br>
	 * 
	 * @param lgCtx
	 *            the LogonContext
	 */
	private void showAfariaScreen(LogonContext lgCtx) {
		// Reuses the LOGIN layout. After showing it with all its children, the normal description,
		// title and separator are hidden again and the credentials description is shown.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_log_in");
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
		View separator = findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.SEPARATOR_LOGIN_LAYOUT)));
		separator.setVisibility(View.GONE);
		TextView credentialDesc = (TextView) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				fieldIdMap.get(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS)));
		credentialDesc.setVisibility(View.VISIBLE);

		// With manual user creation, the details block is added with the preconfigured server rows
		// hidden.
		if (lgCtx.getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.manual)) {
			toggleManualCreation();
		}
	}

	/**
	 * Shows the further details for manual user creation and hides the preconfigured server detail rows.
	 */
	private void toggleManualCreation() {
		// toggleDetails(true) shows the whole details container, so the five rows must be hidden
		// after it; the toggle itself is also hidden, so the user cannot collapse the section.
		setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.VISIBLE);
		toggleDetails(true);
		LinearLayout details1 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_row_protocolswitch"));
		LinearLayout details2 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "login_screen_details_port"));
		LinearLayout details3 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_row_urlsuffix"));
		LinearLayout details4 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_row_supsecurityconfig"));
		LinearLayout details5 = (LinearLayout) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "login_screen_details_farmid"));
		showDetailsToggleButton(false);
		details1.setVisibility(View.GONE);
		details2.setVisibility(View.GONE);
		details3.setVisibility(View.GONE);
		details4.setVisibility(View.GONE);
		details5.setVisibility(View.GONE);
	}

	/**
	 * Shows the MCIM screen for further user inputs.
	 */
	private void showMcimScreen() {
		// Shows only the MCIM layout. The next action appears when the SSO passcode watcher or
		// enableMcimActions adds it.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_enter_sso_passcode");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.MCIM, View.VISIBLE);
	}

	/**
	 * Shows the credentials screen for further user input.
	 */
	public void showCredentialsInput() {
		// Replaces the login watchers with MCIM credential ones, then sets the flags from text
		// already typed. Flags are only raised here, never lowered.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_enter_credential");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);
		setFieldVisibility(FieldEnum.TEXTFIELD_LOGIN, View.GONE);
		setFieldVisibility(FieldEnum.LABEL_LOGIN, View.GONE);
		setFieldVisibility(FieldEnum.SEPARATOR_LOGIN_LAYOUT, View.GONE);
		setFieldVisibility(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS, View.VISIBLE);
		changeTextChangeListenersForMcimCredentials();
		if (userEdit.getText().length() > 0) {
			inputFieldEmptyCheckMcimCredentials[0] = true;
		}
		if (passEdit.getText().length() > 0) {
			inputFieldEmptyCheckMcimCredentials[1] = true;
		}
		enableLoginButtonOnMcimCredentialsScreen();

	}

	/**
	 * Shows the credentials screen with the user name prefilled and locked.
	 */
	public void showCredentialsInputInvalidPwd() {
		// Prefills and locks the user editor from ENDPOINTUSER and marks it filled. Unlike
		// showCredentialsInput, it does not evaluate the action bar, so the action appears once
		// the password watcher sees text.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_enter_credential");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);
		setFieldVisibility(FieldEnum.TEXTFIELD_LOGIN, View.GONE);
		setFieldVisibility(FieldEnum.LABEL_LOGIN, View.GONE);
		setFieldVisibility(FieldEnum.SEPARATOR_LOGIN_LAYOUT, View.GONE);
		setFieldVisibility(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS, View.VISIBLE);
		changeTextChangeListenersForMcimCredentials();
		String epUser = this.lgCtx.getLogonField("ENDPOINTUSER").getStrValue();
		userEdit.setText(epUser);
		userEdit.setEnabled(false);
		inputFieldEmptyCheckMcimCredentials[0] = true;
	}

	/**
	 * Shows the AFARIA credentials screen for further user input.<br>
	 */
	public void showAfariaCredentialsScreen() {
		// Leaves the action bar items as they are; the AFARIA watchers add the next action once
		// both editors hold text.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_enter_afaria_credentials_title");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		setLayoutVisibility(LayoutEnum.AFARIA, View.VISIBLE);
	}

	/**
	 * Shows the automatic screen for further user inputs.
	 */
	public void showLogonScreen() {
		// Shows the server and user form, routes the url, user and password watchers to the MCIM
		// data-and-credentials flags, and evaluates them. Those flags stay false unless
		// fillLogonContext has raised them.
		showAutomaticWithoutAfaria();
		changeTextChangeListenersForMcimDataAndCredentials();
		enableLoginButtonOnMcimDataAndCredentialsScreen();
	}

	/**
	 * Get current passcode state from {@link LogonContext} and toggle the checkchox in passcode locking screen correspondingly. *
	 */
	private void togglePasscodeLockCheckbox() {
		// setChecked runs the checkbox listener while initFinished is false, so only the button
		// and timeout section are updated. For alwayson or alwaysoff the checkbox is disabled;
		// this method never re-enables it.
		LogonContext lgCtx = LogonManager.getInstance().getLogonContext(ctx);
		boolean passcodeState = lgCtx.getPasscodeState();
		passcodeLockToggle.setChecked(passcodeState);
		if (DVType.alwaysoff.equals(lgCtx.getDvType()) || DVType.alwayson.equals(lgCtx.getDvType())) {
			passcodeLockToggle.setEnabled(false);
		}
	}

	/**
	 * Reinitiates the {@link #timeoutSpinner} according to the {@code #passcodeLockToggle} state *
	 */
	private void togglePasscodeLockTimeout() {
		// Replaces the child at index 1 of the timeout section with a new MAFSpinner, so that
		// layout must keep the spinner as its second child.
		Object o = logonPassChangeActivity != null ? logonPassChangeActivity : ctx;
		LinearLayout timeoutLayout = (LinearLayout) findViewById(ResourceIdResolver.getResourceId((Context) o, ResourceIdResolver.ResourceGroupEnum.id,
				"maf_login_screen_passcode_lock_timeout_section"));
		timeoutLayout.removeViewAt(1);
		timeoutSpinner = new MAFSpinner((Context) o);
		boolean enable = passcodeLockToggle.isChecked();
		if (!enable) {
			timeoutLayout.setVisibility(View.GONE);
		} else {
			timeoutLayout.setVisibility(View.VISIBLE);
			timeoutSpinner.setEnabled(true);
		}
		// A read-only policy disables the new spinner even when the lock is on; an unchecked lock
		// hides the whole section instead.
		if (!lgCtx.isPwdPolicyWritable()) {
			timeoutSpinner.setEnabled(false);
		}
		timeoutLayout.addView(timeoutSpinner, 1);
	}

	/**
	 * Shows or hides the {@link #changePasscodeButton} according to the {@code #passcodeLockToggle} state *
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
	 * We need to handle text change events for correct processing of {@link #actionBar#doneItem}
	 */
	private void changeTextChangeListenersForMcimCredentials() {
		// Only the user and password login watchers are swapped. The url watcher stays attached
		// and still updates inputFieldEmptyCheck. The new watchers feed
		// inputFieldEmptyCheckMcimCredentials and enable the MCIM credentials item.
		userEdit.removeTextChangedListener(userEditWatcherForLoginScreen);
		userEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (userEdit.isFocused()) {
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (passEdit.isFocused()) {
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
	 * We need to handle text change events for correct processing of {@link #actionBar#doneItem} From Mcim Credentials Screen
	 */
	private void changeTextChangeListenersForMcimDataAndCredentials() {

		// All three login watchers are replaced with ones that update the data-and-credentials
		// flags: index 0 for url, 1 for user and 2 for password.
		serverUrlEdit.removeTextChangedListener(urlEditWatcherForLoginScreen);
		serverUrlEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (serverUrlEdit.isFocused()) {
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (userEdit.isFocused()) {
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (passEdit.isFocused()) {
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
	 * Shows the passcode screen for unlocking the data vault.
	 */
	private void showDataVaultScreen() {
		// Unlock form: only the cleared passcode editor is shown, with the confirmation hidden.
		// Under defaulton, that makes enableLoginButtonOnVaultInputScreen require just the first
		// vault flag.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_set_app_passcode");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		actionBar.allowNavigation(false);
		hideAllUIElements();
		removeActionsFromActionBar();
		setLayoutVisibility(LayoutEnum.SECURITY, View.VISIBLE);
		setFieldVisibility(FieldEnum.PASSCODE_CHECKBOX, View.GONE);
		setFieldVisibility(FieldEnum.VAULT_PASSWORD, View.VISIBLE);
		setFieldValue(FieldEnum.VAULT_PASSWORD, "");
		setFieldVisibility(FieldEnum.VAULT_CONFIRM_PASSWORD, View.GONE);
		// Clearing the confirmation runs its watcher, which has no focus check. That lowers the
		// second vault flag and re-evaluates the action for the now-hidden confirmation.
		setFieldValue(FieldEnum.VAULT_CONFIRM_PASSWORD, "");
		enableTimeoutSpinner(false, View.GONE);

		// Show the buttons layout
		setLayoutVisibility(LayoutEnum.BUTTONS, View.VISIBLE);

		// All three login flags are marked filled even though the login editors are hidden on this
		// form.
		this.inputFieldEmptyCheck[0] = this.inputFieldEmptyCheck[1] = this.inputFieldEmptyCheck[2] = true;
	}

	/**
	 * Shows the automatic screen for further user inputs if there are no AFARIA credentials needed
	 */
	private void showAutomaticWithoutAfaria() {
		// Shows the server, login and details layouts with all their children, hides the MCIM
		// credentials text and opens the details. applyFieldVisibility runs last, so configured
		// hiding overrides this blanket show.
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_log_in");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		setLayoutVisibility(LayoutEnum.SERVER, View.VISIBLE);
		setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);
		int descId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS));
		View describingText = findViewById(descId); // text description



		describingText.setVisibility(View.GONE);
		setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.VISIBLE);
		toggleDetails(true);

		applyFieldVisibility();

		String msg = "Current setting: Automatic login without Afaria";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, msg);
		} else {
			smpLogger.logInfo(msg);
		}
	}

	/**
	 * Shows the UI for login data with a certificate provider: the server fields without the user fields.
	 */
	private void showLoginDataWithProvider() {
		int titleId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_screen_action_bar_log_in");
		actionBar.setaLabel(ctx.getResources().getString(titleId));
		hideAllUIElements();
		setLayoutVisibility(LayoutEnum.SERVER, View.VISIBLE);
		setLayoutVisibility(LayoutEnum.LOGIN, View.GONE);
		// The user and password flags are forced true because the LOGIN layout is hidden, so only
		// the url flag decides the action.
		inputFieldEmptyCheck[1] = true;
		inputFieldEmptyCheck[2] = true;

		int descId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, fieldIdMap.get(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS));
		View describingText = findViewById(descId); // text description
		describingText.setVisibility(View.GONE);
		setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.VISIBLE);
		toggleDetails(true);

		applyFieldVisibility();

		enableLoginButton();

		String msg = "Current setting: login with certificate provider";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, msg);
		} else {
			smpLogger.logInfo(msg);
		}
	}

	/**
	 * Resolve the actual LogonContext.<br> This method determines what screen is shown on the {@link LogonView}
	 * 
	 * @param lgCtx
	 * @param logonContextListener
	 * @param context
	 */
	public void resolveLogonContext(LogonContext lgCtx, LogonContextListener logonContextListener, Context context) {
		String msg = "Resolve logon context";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, msg);
		} else {
			smpLogger.logInfo(msg);
		}
		// The listener and context are stored first, because fillInEditTexts and every screen
		// method below read these fields.
		this.logonContextListener = logonContextListener;
		this.lgCtx = lgCtx;

		fillInEditTexts(context);

		// While the splash flag is set, nothing beyond the prefill happens.
		boolean isSplash = this.isAtSplashScreen();
		if (!isSplash) {
			boolean isMCIM = this.lgCtx.isMcim();
			MCIMStatus mcimState = this.lgCtx.getMCIMState();
			// At logout no screen is chosen, but invalid fields are still marked and the
			// orientation updated below.
			if (!lgCtx.isAtLogout()) {

				// Registered with the secure store available: show unlock when a passcode is in
				// use, passcode change when expiry or a policy change is pending, or submit at
				// once through onLogon without a passcode. Without the store, passcode setup is
				// shown.
				if (this.lgCtx.isRegistered()) {
					if (LogonCore.getInstance().isStoreAvailable()) {
						// The vault flag switches enablePasscodeButton and fillLogonContext to
						// their vault behaviour.
						this.lgCtx.setAtVaultScreen(true);
						if (this.lgCtx.getPasscodeState()) {
							if (!isPasscodeExpired() && !isPolicyChanged()) {
								showDataVaultScreen(); // just a password screen without other UI elements
							} else {
								LogonUIFacade.getInstance().showPasscodeChangeScreen((android.app.Activity) ctx);
							}
						} else {
							onLogon();
						}

					} else {
						// Passcode is not set, need to show pass code screen
						showPassCodeInput();
					}

				} else if (isMCIM && !LogonCore.MCIMStatus.mcimSkipped.equals(mcimState)) {
					// MCIM is on and not skipped, so the SSO passcode form comes before any AFARIA
					// or server input.
					if (isMCIM && !LogonCore.MCIMStatus.mcimSkipped.equals(mcimState)) {
						showMcimScreen();
					}

				} else {
					// Not registered and no pending MCIM: the AFARIA state decides. Credentials
					// needed shows the AFARIA credential form. Provisioning complete shows that
					// form again for certificate policy, otherwise the AFARIA login layout.
					AfariaStatus aState = this.lgCtx.getAfariaState();
					switch (aState) {
					case kAfariaStatusCredentialsNeeded:
						showAfariaCredentialsScreen();
						break;
					case kAfariaStatusProvisionComplete:
						fillInEditTexts(context);
						UserCreationPolicy ucPolicy = this.lgCtx.getUserCreationPolicy();
						if (UserCreationPolicy.certificate.equals(ucPolicy)) {
							showAfariaCredentialsScreen();
						} else {
							showAfariaScreen(this.lgCtx);
						}
						break;
					default:
						// Any other AFARIA state: the mobile place preference, true when absent,
						// chooses between downloading configuration and using stored values.
						this.useMobilePlace = this.prefs.getBoolean(SharedPreferenceKeys.PREFERENCE_ID_MOBILEPLACE.toString(), true);
						if (this.useMobilePlace) {
							fillInEditTexts(context);
							LogonManager logMan = LogonManager.getInstance();
							// The checks below read whatever the completion listener has stored in
							// the mp_ fields by the time initMobilePlace returns.
							initMobilePlace(context);
							// Downloaded auth configs are used only when they include a
							// Saml2Config or a GenericConfig of type certificate.sdkprovider.
							if (mp_authConfList != null && mp_authConfList.size() > 0
									&& (extractSAML2Config(mp_authConfList) != null || extractCertificateSDKProvider(mp_authConfList) != null)) {
								logMan.setAuthConfigs(mp_authConfList);
								// With host, port and protocol all present, the values go into the
								// logon fields and the listener is told the context changed. A
								// certificate provider also sets the user creation policy to
								// certificate, both as the stored default and on the context.
								if (mp_host != null && mp_host.length() > 0 && mp_port != null && mp_port.length() > 0 && mp_protocol != null && mp_protocol.length() > 0) {
									setFieldValues();
									if (extractSAML2Config(mp_authConfList) != null) {
									}
									if (extractCertificateSDKProvider(mp_authConfList) != null) {
										LogonUIFacade.getInstance().setDefaultValue(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY,
												UserCreationPolicy.certificate.toString());
										this.lgCtx.setUserCreationPolicy(UserCreationPolicy.certificate);
									}
									logonContextListener.onLogonContextUpdated(this.lgCtx);
								} else {
									// Error response: code, message, language and log token are
									// shown in a long toast. They are cleared before the recursive
									// resolve, so a given error is shown only once.
									if (mp_code != null || mp_message != null || mp_lang != null || mp_logtoken != null) {
										String errorMsg = "Code: " + this.mp_code + "\r\n" + "Message: " + this.mp_message + "\r\n" + "Language: " + this.mp_lang + "\r\n" + "Log Token: "
												+ this.mp_logtoken;
										Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
										mp_code = mp_message = mp_lang = mp_logtoken = null;
										resolveLogonContext(lgCtx, logonContextListener, context);
									} else {
										// No error, but server data is incomplete: the regular
										// form is shown with the values received, the login block
										// is hidden and the next action is offered at once.
										showAutomaticWithoutAfaria();
										setFieldValues();
										setLayoutVisibility(LayoutEnum.LOGIN, View.GONE);
										enableLoginButton(true);
									}
								}
							} else {
								if (mp_code != null || mp_message != null || mp_lang != null || mp_logtoken != null) {
									String errorMsg = "Code: " + this.mp_code + "\r\n" + "Message: " + this.mp_message + "\r\n" + "Language: " + this.mp_lang + "\r\n" + "Log Token: "
											+ this.mp_logtoken;
									Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
									mp_code = mp_message = mp_lang = mp_logtoken = null;
									resolveLogonContext(lgCtx, logonContextListener, context);
								} else {
									showAutomaticWithoutAfaria();
									setFieldValues();
								}
							}
						} else {
							// Without mobile place, the stored url, port and LogonManager's auth
							// configs decide. If any is missing, the provider-only form is shown
							// for certificate policy with a provider present, otherwise the
							// regular form. If all are present, the context is submitted at once.
							String url = this.lgCtx.getLogonField("SUP_SERVER_URL").getStrValue();
							String port = this.lgCtx.getLogonField("SUP_SERVER_PORT").getStrValue();
							java.util.List<AuthConfig> authConfs = LogonManager.getInstance().getAuthConfigs();
							if (url == null || port == null || url.isEmpty() || port.isEmpty() || authConfs == null || authConfs.size() <= 0) {
								if (this.lgCtx.getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.certificate) && LogonManager.getInstance().isProvider()) {
									showLoginDataWithProvider();
								} else {
									showAutomaticWithoutAfaria();
								}
							} else {
								if (extractCertificateSDKProvider(authConfs) != null) {
									LogonUIFacade.getInstance().setDefaultValue(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY, UserCreationPolicy.certificate.toString());
									this.lgCtx.setUserCreationPolicy(UserCreationPolicy.certificate);
								}
								// setFieldValues applies only non-empty mp_ values, so on this
								// path it writes nothing unless an earlier download stored some.
								setFieldValues();
								logonContextListener.onLogonContextUpdated(this.lgCtx);
							}
						}
						break;
					}
				}
				// Back navigation is disabled except while passcode expiry or a policy change is
				// pending.
				if (!isPasscodeExpired() && !isPolicyChanged()) {
					actionBar.allowNavigation(false);
				}
			}

			// Runs for every resolve past the splash, including logout, so validation errors from
			// the previous attempt show on the visible editors.
			markInvalidFields();
			updateOrientation();
		}
	}

	private AuthConfig extractSAML2Config(java.util.List<AuthConfig> authConfigsList) {
		// Returns the first Saml2Config in list order, or null; the list must not be null.
		for (AuthConfig authConfig : authConfigsList) {
			if (authConfig instanceof Saml2Config) {
				return authConfig;
			}
		}
		return null;
	}

	private AuthConfig extractCertificateSDKProvider(java.util.List<AuthConfig> authConfigsList) {
		// Accepts a null or empty list and returns null. Otherwise it returns the first
		// GenericConfig whose auth type equals certificate.sdkprovider, ignoring case.
		if (authConfigsList != null && authConfigsList.size() > 0) {
			for (AuthConfig authConfig : authConfigsList) {
				if (authConfig instanceof GenericConfig && ((GenericConfig) authConfig).getAuthType().equalsIgnoreCase("certificate.sdkprovider")) {
					return authConfig;
				}
			}
		}
		return null;
	}

	private void initMobilePlace(Context context) {

		LogonManager logMan = LogonManager.getInstance();
		// The client version defaults to "1.0" when none is stored.
		String clVer = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_CLIENT_VERSION.toString(), "1.0");
		String appId = logMan.getAppId();

		ConfigurationController mobilePlaceCtrl = new ConfigurationController(context);

		// The completion listener writes the mp_ fields of this view; resolveLogonContext reads
		// them afterwards.
		mobilePlaceCtrl.getConfigurationParameters(context, appId, clVer, new ConfigurationController.CompletionListener() {
			// block UI
			private final UIBlocker blocker = UIBlocker.getInstance();

			/** Whether the server responded with error or success */
			private boolean responseReceived = false;

			@Override
			public void onStartDownloading() {
				// Shows progress and blocks the UI only if no response has reached this listener
				// since the last start notice. The flag is reset either way, so the next download
				// shows progress again.
				if (!this.responseReceived) {
					showProgress(context);
					this.blocker.block();
				}
				this.responseReceived = false;
			}

			@Override
			public void onSuccess(IConfigurationParameters confParams) {
				// Valid parameters fill host, port, protocol, relay path, farm id and auth
				// configs. Invalid ones fill the four error fields. A null result changes no
				// field.
				this.responseReceived = true;
				if (confParams != null) {

					if (confParams instanceof IValidConfigurationParameters) {
						mp_host = ((IValidConfigurationParameters) confParams).getHost();
						mp_port = ((IValidConfigurationParameters) confParams).getPort();
						mp_protocol = ((IValidConfigurationParameters) confParams).getProtocol();
						mp_relayPath = ((IValidConfigurationParameters) confParams).getRelayPath();
						mp_farmId = ((IValidConfigurationParameters) confParams).getFarmId();
						mp_authConfList = ((IValidConfigurationParameters) confParams).getAuthConfigs();
					} else {
						if (confParams instanceof IInvalidConfigurationParameters) {
							mp_code = ((IInvalidConfigurationParameters) confParams).getCode();
							mp_message = ((IInvalidConfigurationParameters) confParams).getMessage();
							mp_lang = ((IInvalidConfigurationParameters) confParams).getLang();
							mp_logtoken = ((IInvalidConfigurationParameters) confParams).getLogtoken();
						}
					}
				}
				// unblock UI
				if (isShowingProgressDialog()) {
					// Unblocking is tied to the dialog flag, so a response that arrives while no
					// dialog is shown leaves the blocker unchanged.
					this.blocker.unblock();
					hideProgress();
				}
			}

			@Override
			public void onError(Throwable t) {
				// An error only ends the wait; no mp_ field is written, so earlier values remain.
				this.responseReceived = true;

				// unblock UI
				if (isShowingProgressDialog()) {
					this.blocker.unblock();
					hideProgress();
				}
			}
		});

	}

	private void setFieldValues() {

		// Writes each non-empty mp_ value into its LogonField and hides the editor and label, so
		// downloaded values cannot be edited. A host also hides the whole SERVER layout.
		Map<String, LogonField> fields = this.lgCtx.getLogonFields();

		if (mp_host != null && mp_host.length() > 0) {
			LogonField field = fields.get("SUP_SERVER_URL");
			field.setValue(mp_host);
			setLayoutVisibility(LayoutEnum.SERVER, View.GONE);
			setFieldVisibility(FieldEnum.SERVER_URL, View.GONE);
			setFieldVisibility(FieldEnum.LABEL_SERVER_URL, View.GONE);

		}
		if (mp_port != null && mp_port.length() > 0) {
			LogonField field = fields.get("SUP_SERVER_PORT");
			field.setValue(mp_port);
			setFieldVisibility(FieldEnum.SERVER_PORT, View.GONE);
			setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, View.GONE);
		}

		if (mp_protocol != null && mp_protocol.length() > 0) {
			// Protocol "https" in any letter case turns HTTPS on; any other non-empty value turns
			// it off.
			if ("https".equalsIgnoreCase(mp_protocol)) {
				this.lgCtx.setServerHttps(true);
			} else {
				this.lgCtx.setServerHttps(false);
			}
			setFieldVisibility(FieldEnum.HTTPS_STATUS_CHECKBOX, View.GONE);
			setFieldVisibility(FieldEnum.LABEL_HTTPS_STATUS, View.GONE);
		}

		if (mp_relayPath != null && mp_relayPath.length() > 0) {
			LogonField field = fields.get("URL_SUFFIX");
			field.setValue(mp_relayPath);
			setFieldVisibility(FieldEnum.URL_SUFFIX, View.GONE);
			setFieldVisibility(FieldEnum.LABEL_URL_SUFFIX, View.GONE);
		}

		if (mp_farmId != null && mp_farmId.length() > 0) {
			LogonField field = fields.get("SUP_SERVER_FARMID");
			field.setValue(mp_farmId);
			setFieldVisibility(FieldEnum.SERVER_FARMID, View.GONE);
			setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, View.GONE);
		}

	}

	private void markInvalidFields() {
		// Each field in INVALID state is looked up by a view id equal to its key, such as
		// SUP_SERVER_URL, not by the idMatching editor id. The error is set only when such a view
		// exists and is visible.
		Map<String, LogonField> fields = this.lgCtx.getLogonFields();
		if (fields != null) {
			for (String key : fields.keySet()) {
				LogonField logonField = this.lgCtx.getLogonField(key);
				if (logonField.getValidationState().equals(LogonField.ValidationStateEnum.INVALID)) {
					String invalidFieldMsg = "Invalid field: " + logonField.getType();
					MAFLogger.i(LOG_TAG, invalidFieldMsg);
					smpLogger.logInfo(invalidFieldMsg);
					TextView textView = (TextView) findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, key));
					if (textView != null && textView.getVisibility() == View.VISIBLE) {
						textView.setError(getStringResource(logonField.getMessageName()));
					} else {
						MAFLogger.d(LOG_TAG, "The textview is not found or not visible: " + key);
						String missingFieldMsg = "The textview is not found or not visible: " + key;
						smpLogger.logDebug(missingFieldMsg);
					}
				}
			}
		}
	}

	/**
	 * Fills the logon context from the UI and notifies the listener about the update.
	 */
	private void onLogon() {
		String logonMsg = "Processing logon information";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, logonMsg);
		} else {
			smpLogger.logInfo(logonMsg);
		}
		// An input error ends the logon after logging; the editors already carry their error
		// texts.
		try {
			fillLogonContext(idMatching);
		} catch (LogonViewException e) {
			String inputErrorMsg = "There was an error with the input fields!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, inputErrorMsg);
			} else {
				smpLogger.logInfo(inputErrorMsg);
			}
			return;
		}

		// A non-empty USERNAME switches the policy to manual before the listener sees the context.
		LogonField username = this.lgCtx.getLogonField("USERNAME");
		if (username.getStrValue() != null && !username.getStrValue().equals("")) {
			this.lgCtx.setUserCreationPolicy(UserCreationPolicy.manual);
		}
		logonContextListener.onLogonContextUpdated(this.lgCtx);
	}

	/**
	 * Fill in the logon fiels into the logon context.
	 * 
	 * @param idMatching
	 *            idMatching, This {@link Map} has to contain the field id pairs (LogonManagers fieldId -> TextViewId)
	 * 
	 * @see #onLogon()
	 */
	private void fillLogonContext(Map<String, String> idMatching) throws LogonViewException {
		// Copies each shown editor named in idMatching into its LogonField and validates it,
		// collecting errors instead of stopping. It throws once at the end if any field failed.
		String fillMsg = "Fill up logon context from UI";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, fillMsg);
		} else {
			smpLogger.logInfo(fillMsg);
		}

		boolean hasErrors = false;

		boolean onMcimSSOPasscodeScreen = false;

		// On the MCIM SSO passcode form, only the MCIM passcode is copied and validated.
		String mcimId = layoutIdMap.get(LayoutEnum.MCIM);
		View mcimLayout = findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, mcimId));

		if (mcimLayout != null) {
			onMcimSSOPasscodeScreen = mcimLayout.getVisibility() == View.VISIBLE;
		}

		boolean onAfariaCredentialsScreen = afariaCredentialsLayout.getVisibility() == View.VISIBLE;

		// According to the idMatching map
		for (Entry<String, String> idMatchingEntry : idMatching.entrySet()) {
			// Every idMatching value must name an existing EditText, because isShown is called on
			// the result.
			EditText editText = (EditText) findViewById(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.id, idMatchingEntry.getValue()));

			// Only getting the shown elements
			if (editText.isShown()) {
				// isShown requires the editor and all its ancestors to be visible, so editors
				// inside hidden layouts are skipped and their LogonFields keep their old values.
				String value = editText.getText().toString();

				// A non-empty value raises the matching flag in both login flag sets; empty values
				// leave the flags as they were.
				if (idMatchingEntry.getValue().equals("maf_login_screen_edit_supserverurl") && value.length() > 0) {
					this.inputFieldEmptyCheck[0] = true;
					this.inputFieldEmptyCheckMcimDataAndCredentials[0] = true;
				}

				if (idMatchingEntry.getValue().equals("maf_login_screen_edit_epuser") && value.length() > 0) {
					this.inputFieldEmptyCheck[1] = true;
					this.inputFieldEmptyCheckMcimDataAndCredentials[1] = true;
				}

				if (idMatchingEntry.getValue().equals("maf_login_screen_edit_eppassword") && value.length() > 0) {
					this.inputFieldEmptyCheck[2] = true;
					this.inputFieldEmptyCheckMcimDataAndCredentials[2] = true;
				}

				if (idMatchingEntry.getValue().equals("maf_login_screen_edit_afariauser") && value.length() > 0) {
					this.inputFieldEmptyCheckAfariaCredentials[0] = true;
				}

				if (idMatchingEntry.getValue().equals("maf_login_screen_edit_afariapassword") && value.length() > 0) {
					this.inputFieldEmptyCheckAfariaCredentials[1] = true;
				}

				if (idMatchingEntry.getValue().equals("maf_login_screen_edit_mcimpasscode") && value.length() > 0) {
					this.inputFieldEmptyCheckMcim = true;
				}

				// The action bar is refreshed inside the loop, once per shown editor, from the
				// flags gathered so far. For MCIM contexts outside the AFARIA form, it is left
				// unchanged.
				if (afariaCredentialsLayout.getVisibility() == View.VISIBLE) {
					enableLoginButtonOnAfariaCredentialsScreen();
				} else {
					if (!this.lgCtx.isMcim()) {
						if (!this.lgCtx.isAtVaultScreen()) {
							enableLoginButton();
						} else {
							enablePasscodeButton(true);
						}
					}
				}

				if (!onMcimSSOPasscodeScreen) {
					LogonField field = this.lgCtx.getLogonField(idMatchingEntry.getKey());

					// A NumberFormatException from setValue gets the not-a-number message, and a
					// NullPointerException gets the mandatory message. Either marks the editor,
					// counts as an error and skips validation of that field.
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

					// On the vault and AFARIA credentials screens only the AFARIA fields are validated
					if (this.lgCtx.isAtVaultScreen() || onAfariaCredentialsScreen) {

						// To validate whether the entered AFARIA login and passcode are valid or not
						if (onAfariaCredentialsScreen
								&& (idMatchingEntry.getValue().equals("maf_login_screen_edit_afariauser") || idMatchingEntry.getValue().equals("maf_login_screen_edit_afariapassword"))) {
							// As everywhere in this class, a true result from validateField counts
							// as a validation failure.
							if (field.validateField()) {
								String afariaErrorMsg = "Validation error at field: " + field.getId();
								if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
									MAFLogger.i(LOG_TAG, afariaErrorMsg);
								} else {
									smpLogger.logInfo(afariaErrorMsg);
								}
								editText.setError(getStringResource(field.getMessageName()));
								editText.requestFocus();
								hasErrors = true;
							}
						}

						// Other fields on these two forms are copied into the context but not
						// validated.
						continue;
					}

					// For other fields

					if (field.validateField()) {
						String fieldErrorMsg = "Validation error at field: " + field.getId();
						if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.i(LOG_TAG, fieldErrorMsg);
						} else {
							smpLogger.logInfo(fieldErrorMsg);
						}
						editText.setError(getStringResource(field.getMessageName()));
						hasErrors = true;
					}
				} else {
					// Otherwise we just care about the mcimPasscode data
					if (idMatchingEntry.getValue().equals("maf_login_screen_edit_mcimpasscode")) {
						// Validating MCIM passcode
						LogonField mcimPassField = this.lgCtx.getLogonField("MCIMPASSCODE");
						mcimPassField.setValue(value);
						if (mcimPassField.validateField()) {
							String mcimErrorMsg = "Validation error at field: " + mcimPassField.getId();
							if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
								MAFLogger.i(LOG_TAG, mcimErrorMsg);
							} else {
								smpLogger.logInfo(mcimErrorMsg);
							}
							mcimEdit.setError(getStringResource(mcimPassField.getMessageName()));
							mcimEdit.requestFocus();
							hasErrors = true;
						}
					}
				}
			}
		}
		// Only a shown checkbox overrides the context's HTTPS flag; checked means plain HTTP.
		if (plainHttpToggle != null && plainHttpToggle.isShown()) {
			boolean isHttps = !(plainHttpToggle.isChecked());
			this.lgCtx.setServerHttps(isHttps);
		}

		// A single exception carries the generic invalid-input message; the per-field messages are
		// already on the editors.
		if (hasErrors) {
			LogonViewException exception = new LogonViewException(ERROR_INVALID_INPUT_DATA, getStringResource("login_screen_error_invalid_input_data"));
			throw exception;
		}
	}

	/**
	 * Shows the busy indicator while performing time consuming operation.
	 * 
	 * @param ctx
	 *            the context
	 * @param title
	 *            the title of the progress dialog
	 * @param message
	 *            the text of the progress dialog
	 */
	public void showProgress(Context ctx, String title, String message) {
		if (isShowingProgressDialog) {
			// avoid invoking more than one instances of progress dialog by blocking several requests
			return;
		}
		String msg = "Show progress dialog";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, msg);
		} else {
			smpLogger.logInfo(msg);
		}
		// Stored in the static pd, so hideProgress on any instance can dismiss it.
		pd = LogonProgressDialog.show(ctx, title, message);
		isShowingProgressDialog = true;
	}

	/**
	 * Shows the progress dialog with the default title and text.
	 */
	public void showProgress(Context ctx) {
		// Default title and text come from the string resources; the three-argument overload
		// returns early when a dialog is already shown.
		Resources res = getResources();
		this.showProgress(ctx,
		                  res.getString(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.string, "login_screen_progress_dialog_title")),
		                  res.getString(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.string, "login_screen_progress_dialog_text")));
		isShowingProgressDialog = true;
	}

	/**
	 * Hides the busy indicator.
	 */
	public void hideProgress() {
		String msg = "Hide progress dialog";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, msg);
		} else {
			smpLogger.logInfo(msg);
		}
		// Dismisses the last dialog, if one was ever created, and always clears the flag; pd keeps
		// its reference after dismissal.
		if (pd != null) {
			pd.dismiss();
		}
		isShowingProgressDialog = false;
	}

	public boolean isShowingProgressDialog() {
		return isShowingProgressDialog;
	}

	/**
	 * @deprecated Has no effect.
	 */
	@Deprecated
	public void setActionBarAppTitle(String title) {
		// Does nothing at now
	}

	/**
	 * @param backArrowNeeded
	 * @deprecated Has no effect.
	 */
	@Deprecated
	public void setActionBarBackArrow(boolean backArrowNeeded) {
		// Does nothing at now
	}

	/**
	 * @param drawableResourceId
	 * @deprecated Has no effect.
	 */
	@Deprecated
	public void setActionBarIcon(int drawableResourceId) {
		// Does nothing at now
	}

	/**
	 * Retrieves string resources by their ID names, from the related resources of Logon UI.
	 */
	private String getStringResource(String key) {
		return getResources().getString(ResourceIdResolver.getResourceId(getContext(), ResourceIdResolver.ResourceGroupEnum.string, key));
	}

	public boolean isAtSplashScreen() {
		return isShowingSplashScreen;
	}

	/**
	 * Action bar item that stores the gateway only choice and starts the logon.
	 */
	private class DoneContextBarItem extends MAFActionBarItem {

		public DoneContextBarItem(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		/**
		 * Stores the gateway channel only when the gateway-only box is visible and checked; an
		 * unchecked box leaves any earlier stored channel in place. commit writes synchronously
		 * before onLogon runs.
		 */
		@Override
		public void performAction() {

			if (gwOnly.getVisibility() == View.VISIBLE && gwOnly.isChecked()) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString(), Channel.GATEWAY.toString());
				edit.commit();
			}
			onLogon();
		}
	}

	private class DoneContextBarItemMcimCredentials extends MAFActionBarItem {

		public DoneContextBarItemMcimCredentials(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {

			// MCIM credentials: user, then password, are copied and validated, stopping at the
			// first failure. Success reports onPasswordGiven rather than a context update. An
			// empty editor keeps the field's previous value, and that value is then validated.
			LogonField userField = lgCtx.getLogonField("ENDPOINTUSER");
			LogonField passField = lgCtx.getLogonField("ENDPOINTPASSWORD");

			// User
			if (userEdit.getText() != null && userEdit.getText().length() > 0) {
				String user = userEdit.getText().toString();
				userField.setValue(user);
			}

			if (userField.validateField()) {
				String userErrorMsg = "Validation error at field: " + userField.getId();
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, userErrorMsg);
				} else {
					smpLogger.logInfo(userErrorMsg);
				}
				userEdit.setError(getStringResource(userField.getMessageName()));
				userEdit.requestFocus();
				return;
			}

			// Password
			if (passEdit.getText() != null && passEdit.getText().length() > 0) {
				String password = passEdit.getText().toString();
				passField.setValue(password);
			}

			if (passField.validateField()) {
				String passErrorMsg = "Validation error at field: " + passField.getId();
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, passErrorMsg);
				} else {
					smpLogger.logInfo(passErrorMsg);
				}
				passEdit.setError(getStringResource(passField.getMessageName()));
				passEdit.requestFocus();
				return;
			}

			logonContextListener.onPasswordGiven();
		}
	}

	private class DoneContextBarItemAfariaCredentials extends MAFActionBarItem {

		public DoneContextBarItemAfariaCredentials(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {

			// Same steps as the MCIM credentials item, applied to the AFARIA user and password
			// fields.
			LogonField afariaUserField = lgCtx.getLogonField("AFARIAUSER");
			LogonField afariaPassField = lgCtx.getLogonField("AFARIAPASSWORD");

			// User
			if (afariaUserEdit.getText() != null && afariaUserEdit.getText().length() > 0) {
				String user = afariaUserEdit.getText().toString();
				afariaUserField.setValue(user);
			}

			if (afariaUserField.validateField()) {
				String userErrorMsg = "Validation error at field: " + afariaUserField.getId();
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, userErrorMsg);
				} else {
					smpLogger.logInfo(userErrorMsg);
				}
				afariaUserEdit.setError(getStringResource(afariaUserField.getMessageName()));
				afariaUserEdit.requestFocus();
				return;
			}

			// Password
			if (afariaPassEdit.getText() != null && afariaPassEdit.getText().length() > 0) {
				String password = afariaPassEdit.getText().toString();
				afariaPassField.setValue(password);
			}

			if (afariaPassField.validateField()) {
				String passErrorMsg = "Validation error at field: " + afariaPassField.getId();
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, passErrorMsg);
				} else {
					smpLogger.logInfo(passErrorMsg);
				}
				afariaPassEdit.setError(getStringResource(afariaPassField.getMessageName()));
				afariaPassEdit.requestFocus();
				return;
			}
			logonContextListener.onPasswordGiven();
		}
	}

	private class DoneContextBarItemMcimDataAndCredentials extends MAFActionBarItem {

		public DoneContextBarItemMcimDataAndCredentials(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {

			// Runs the full fillLogonContext pass and reports onPasswordGiven only when no field
			// failed.
			try {
				fillLogonContext(idMatching);
			} catch (LogonViewException e) {
				String msg = "There was an error with input fields!";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, msg);
				} else {
					smpLogger.logInfo(msg);
				}
				return;
			}
			logonContextListener.onPasswordGiven();
		}
	}

	private class DoneContextBarItemPassCode extends MAFActionBarItem {
		public DoneContextBarItemPassCode(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {
			// Passcode setup: the passcode is validated first, then the confirmation must match
			// exactly. "abcd" with "abcd" succeeds; "abcd" with "abc" fails the length test and
			// marks the confirmation.
			String pass = vaultPassEdit.getText().toString();
			String confirm = vaultPassConfirmEdit.getText().toString();
			LogonField vaultPassField = lgCtx.getLogonField("GENERAL_VAULT_PASSWORD");
			vaultPassField.setValue(pass);

			String msg = "Validation error at field: " + vaultPassField.getId();
			if (vaultPassField.validateField()) {
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, msg);
				} else {
					smpLogger.logInfo(msg);
				}
				vaultPassEdit.setError(getStringResource(vaultPassField.getMessageName()));
				vaultPassEdit.requestFocus();
				return;
			} else {
				// With equal lengths, the prefix test amounts to full equality.
				if (confirm.length() == pass.length() && pass.substring(0, confirm.length()).equals(confirm)) {

					String dvTypeMsg = "dvtype: " + lgCtx.getDvType().toString();

					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, dvTypeMsg);
					} else {
						smpLogger.logInfo(dvTypeMsg);
					}

					logonContextListener.onPasswordGiven();
					return;
				}
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, msg);
				} else {
					smpLogger.logInfo(msg);
				}
				vaultPassConfirmEdit.setError(getStringResource("login_api_error_msg_passwords_do_not_match"));
				vaultPassConfirmEdit.requestFocus();
				return;
			}

		}
	}

	private class DoneContextBarItemUnlock extends MAFActionBarItem {
		public DoneContextBarItemUnlock(int id, int iconId, int textId) {
			super(id, iconId, textId);
		}

		@Override
		public void performAction() {
			// Unlock: only the passcode is validated, then onLogon copies the shown editors again
			// through fillLogonContext and submits.
			String pass = vaultPassEdit.getText().toString();
			LogonField vaultPassField = lgCtx.getLogonField("GENERAL_VAULT_PASSWORD");
			vaultPassField.setValue(pass);
			if (vaultPassField.validateField()) {
				String msg = "Validation error at field: " + vaultPassField.getId();
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, msg);
				} else {
					smpLogger.logInfo(msg);
				}
				vaultPassEdit.setError(getStringResource(vaultPassField.getMessageName()));
				vaultPassEdit.requestFocus();
				return;
			} else {
				onLogon();
			}
		}
	}

	/**
	 * Checked exception that carries an error code string next to the message; fillLogonContext
	 * throws it with ERROR_INVALID_INPUT_DATA.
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

		@SuppressWarnings("unused")
		public LogonViewException(String errorCode, String message, Throwable root) {
			super(message, root);
			this.errorCode = errorCode;
		}
	}

	public static final String ERROR_INVALID_INPUT_DATA = "ERROR_INVALID_INPUT_DATA";

	private static final String LOG_TAG = "LOGON_VIEW";

	/**
	 * Update UI after secure store password was changed
	 * 
	 * @param success
	 *            true if password was changed else false
	 * @param errorMessage
	 *            message from error or null
	 */
	public void secureStorePasswordChanged(boolean success, String errorMessage) {
		// Resyncs the checkbox to the context's passcode state with initFinished false, so its
		// listener updates the button and timeout section without starting another password
		// change.
		this.initFinished = false;
		if (this.lgCtx.getPasscodeState()) {
			this.passcodeLockToggle.setChecked(true);

		} else {
			this.passcodeLockToggle.setChecked(false);
		}
		// Avoiding wrong behavior from the logon screen
		this.initFinished = true;
	}

	/**
	 * Takes LogonManager's current visibility map; an empty map leaves the fields as the calling
	 * form set them.
	 */
	private void applyFieldVisibility() {
		// Configure visibility on the logon screen
		this.fieldVisibility = LogonManager.getInstance().getFieldVisibility();
		if (!this.fieldVisibility.isEmpty()) {

			// A missing key keeps the flag's previous value, starting from true, so a setting
			// applied once on this instance carries over to later calls.
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL)) {
				this.supServerUrlVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT)) {
				this.supServerPortVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID)) {
				this.supServerFarmIdVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG)) {
				this.securityConfigVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX)) {
				this.urlSuffixVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_MOBILEUSER)) {
				this.mobileuserVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_MOBILEUSER);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_ACTIVATIONCODE)) {
				this.activationcodeVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_ACTIVATIONCODE);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_USERNAME)) {
				this.usernameVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_USERNAME);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_PASSWORD)) {
				this.passwordVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_PASSWORD);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS)) {
				this.httpsStatusVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS);
			}

			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_GWONLY)) {
				this.gwOnlyVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_GWONLY);
			}

			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN)) {
				this.domainVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_GATEWAYCLIENT)) {
				this.gatewayclientVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_GATEWAYCLIENT);
			}
			if (this.fieldVisibility.containsKey(SharedPreferenceKeys.PREFERENCE_ID_PINGPATH)) {
				this.pingpathVisibility = this.fieldVisibility.get(SharedPreferenceKeys.PREFERENCE_ID_PINGPATH);
			}
			// The url flag controls the whole SERVER layout together with the url editor and its
			// label.
			if (this.supServerUrlVisibility) {
				setLayoutVisibility(LayoutEnum.SERVER, View.VISIBLE);
				setFieldVisibility(FieldEnum.SERVER_URL, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_SERVER_URL, View.VISIBLE);
			} else {
				setLayoutVisibility(LayoutEnum.SERVER, View.GONE);
				setFieldVisibility(FieldEnum.SERVER_URL, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_SERVER_URL, View.GONE);
			}
			if (this.supServerPortVisibility) {
				setFieldVisibility(FieldEnum.SERVER_PORT, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.SERVER_PORT, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, View.GONE);
			}
			if (this.supServerFarmIdVisibility) {
				setFieldVisibility(FieldEnum.SERVER_FARMID, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.SERVER_FARMID, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, View.GONE);
			}

			if (this.securityConfigVisibility) {
				setFieldVisibility(FieldEnum.SECURITY_CONFIG, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_SECURITY_CONFIG, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.SECURITY_CONFIG, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_SECURITY_CONFIG, View.GONE);
			}
			if (this.urlSuffixVisibility) {
				setFieldVisibility(FieldEnum.URL_SUFFIX, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_URL_SUFFIX, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.URL_SUFFIX, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_URL_SUFFIX, View.GONE);
			}
			if (this.mobileuserVisibility) {
				setFieldVisibility(FieldEnum.SUP_USER, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_SUP_USER, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.SUP_USER, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_SUP_USER, View.GONE);
			}
			if (this.activationcodeVisibility) {
				setFieldVisibility(FieldEnum.SUP_ACTIVATION_CODE, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_SUP_ACTIVATION_CODE, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.SUP_ACTIVATION_CODE, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_SUP_ACTIVATION_CODE, View.GONE);
			}

			if (this.usernameVisibility) {
				setFieldVisibility(FieldEnum.ENDPOINT_USER, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_ENDPOINT_USER, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.ENDPOINT_USER, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_ENDPOINT_USER, View.GONE);
			}

			if (this.passwordVisibility) {
				setFieldVisibility(FieldEnum.ENDPOINT_PASSWORD, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_ENDPOINT_PASSWORD, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.ENDPOINT_PASSWORD, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_ENDPOINT_PASSWORD, View.GONE);
			}

			if (this.httpsStatusVisibility) {
				setFieldVisibility(FieldEnum.HTTPS_STATUS_CHECKBOX, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_HTTPS_STATUS, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.HTTPS_STATUS_CHECKBOX, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_HTTPS_STATUS, View.GONE);
			}

			if (this.gwOnlyVisibility) {
				setFieldVisibility(FieldEnum.GW_ONLY_CHECKBOX, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_GW_ONLY, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.GW_ONLY_CHECKBOX, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_GW_ONLY, View.GONE);
			}

			if (this.domainVisibility) {
				setFieldVisibility(FieldEnum.DOMAIN, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_DOMAIN, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.DOMAIN, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_DOMAIN, View.GONE);
			}
			if (this.gatewayclientVisibility) {
				setFieldVisibility(FieldEnum.GATEWAYCLIENT, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_GATEWAYCLIENT, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.GATEWAYCLIENT, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_GATEWAYCLIENT, View.GONE);
			}
			if (this.pingpathVisibility) {
				setFieldVisibility(FieldEnum.PINGPATH, View.VISIBLE);
				setFieldVisibility(FieldEnum.LABEL_PINGPATH, View.VISIBLE);
			} else {
				setFieldVisibility(FieldEnum.PINGPATH, View.GONE);
				setFieldVisibility(FieldEnum.LABEL_PINGPATH, View.GONE);
			}
			// The LOGIN layout is hidden only when both user and password are hidden.
			if (!this.usernameVisibility && !this.passwordVisibility) {
				setLayoutVisibility(LayoutEnum.LOGIN, View.GONE);
			}
			// The details layout and its toggle are hidden only when all eleven detail flags are
			// false.
			if (!this.supServerPortVisibility && !this.supServerFarmIdVisibility && !this.securityConfigVisibility && !this.urlSuffixVisibility && !this.mobileuserVisibility
					&& !this.activationcodeVisibility && !this.httpsStatusVisibility && !this.gatewayclientVisibility && !this.domainVisibility && !this.pingpathVisibility
					&& !this.gwOnlyVisibility) {
				setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.GONE);
				setFieldVisibility(FieldEnum.DETAILS_CHECKBOX, View.GONE);

			}
		}
	}

	/**
	 * Sets whether the secure store passcode has expired.
	 * 
	 * @param expired
	 */
	public static void setPasscodeExpired(boolean expired) {
		// Static, so the value applies to every LogonView until it is reset. resolveLogonContext,
		// enableSplashScreen and showPassCodeLockLayout read it.
		isPasscodeExpired = expired;

	}

	/**
	 * Returns whether the DV passcode was expired or not.
	 * 
	 * @return
	 */
	public static boolean isPasscodeExpired() {
		return isPasscodeExpired;
	}

	/**
	 * Returns whether the DV passcode policy was changed or not.
	 * 
	 * @return
	 */
	public static boolean isPolicyChanged() {
		return isPolicyChanged;
	}

	/**
	 * Sets whether the DV passcode policy was changed.
	 * 
	 * @param isPolicyChanged
	 */
	public static void setPolicyChanged(boolean isPolicyChanged) {
		// Static like the expiry flag, and read in the same three places.
		LogonView.isPolicyChanged = isPolicyChanged;
	}

}
