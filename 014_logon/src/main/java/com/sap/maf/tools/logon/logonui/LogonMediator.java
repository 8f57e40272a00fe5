package com.sap.maf.tools.logon.logonui;

import android.app.Activity;
import android.content.Context;

import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonContextListener;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.view.MAFToast;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogonMediator implements LogonContextListener {

	private static final String EMPTY = "";
	private LogonListener logonListener = null;
	private LogonView parentView = null;
	private Context parentContext = null;
	private final String LOG_TAG = "LOGON_MEDIATOR";
	private LogonContext lgCtx;
	private Map<String, String> defaults = new HashMap<String, String>();
	private boolean userInputReceived = false;

	/**
	 * Constructor
	 * 
	 * @param ll
	 *            LogonListener
	 * @param lv
	 *            LogonView
	 * @param ctx
	 *            Context
	 */
	public LogonMediator(LogonListener ll, LogonView lv, Context ctx) {
		parentContext = ctx;
		parentView = lv;
		logonListener = ll;
	}

	/**
	 * Sets default value for an input field.
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefaultValue(String key, String value) {
		defaults.put(key, value);
	}

	/**
	 * Tries to restore values for input fields, if the values are available as
	 * default values and if the LogonContext is accessible.
	 * 
	 * @param lgCtx
	 *            LogonContext
	 */
	private void applyDefaults(LogonContext lgCtx) {
		// A null context is skipped, so defaults are only stored until a context is available.
		if (lgCtx != null) {
			Iterator<String> keys = defaults.keySet().iterator();
			while (keys.hasNext()) {
				String currentKey = keys.next();
				lgCtx.setDefaultValue(currentKey, defaults.get(currentKey));
			}
		}
	}

	/**
	 * Fetches the logon context, applies the default values and lets the
	 * logon view resolve it.
	 * <p>
	 * <i>If the user is already logged on, the LogonListener is notified
	 * first.</i>
	 */
	public void handleLogon() {
		lgCtx = LogonManager.getInstance().getLogonContext(parentContext);
		applyDefaults(lgCtx);
		// An already logged-on user is reported as a success first, but the view still resolves
		// the context afterwards.
		if (lgCtx.isUserLoggedOn()) {
			this.logonListener.onLogonFinished(
					EMPTY,
					true, lgCtx);
		}
		parentView.resolveLogonContext(lgCtx, this, parentContext);
	}

	/**
	 * This method is called after finished check of all logon fields.
	 * 
	 * @param logonContext
	 *            LogonContext for taking logon data.
	 */
	public void onLogonFinished(LogonContext logonContext) {
		parentView.hideProgress();
		// A connection at logout is reported to the listener as a failed logon, with an empty
		// message.
		if (logonContext.getLogonConnection().isAtLogout()) {
			this.logonListener.onLogonFinished(
					EMPTY,
					false, logonContext);
		} else {
			this.logonListener.onLogonFinished(
					EMPTY,
					true, logonContext);
		}
	}

	/**
	 * This method is called when the user cancels the logon operation.
	 * <p>
	 * <i>If the connection is at logout, the logout is resolved; the logon is
	 * finished in any case.</i>
	 * <p>
	 * 
	 * @param logonContext
	 *            LogonContext for taking logon data.
	 */
	public void onLogonCanceled(LogonContext logonContext) {
		if (logonContext.getLogonConnection().isAtLogout()) {
			// A failed logout resolution is only logged; the listener is told false either way.
			try {
				LogonManager.getInstance().resolveLogout();
			} catch (LogonManager.LogonManagerException e) {
				MAFLogger.e(LOG_TAG, e.getMessage());
			}
		}
		this.logonListener.onLogonFinished(
				EMPTY, false,
				logonContext);
	}

	/**
	 * This method is called when the logon context has been updated and the
	 * current input shall be tested.
	 * <p>
	 * <i>Shows the progress and resolves the logon context
	 * asynchronously.</i>
	 * <p>
	 * 
	 * @param logonContext
	 *            LogonContext for taking logon data.
	 */
	public void onLogonContextUpdated(final LogonContext logonContext) {
		parentView.showProgress(parentContext);
		
		//Call the resolveLogonContextAsync in separated thread. It should not be called in blocked mode 
		(new Thread(new Runnable() {
			@Override
			public void run() {
				LogonManager.getInstance().resolveLogonContextAsync(logonContext, LogonMediator.this);
			}
		})).start();
	}

	/**
	 * This method is called when an error occurs during logon.
	 * <p>
	 * <i>The LogonListener is notified with the error message.</i>
	 * <p>
	 * 
	 * @param logonContext
	 *            LogonContext for taking logon data.
	 */
	public void onLogonFailed(LogonContext logonContext, String errorCode,
			Throwable root) {
		parentView.hideProgress();
		String msg = "Logon failed. " + root.getMessage();
		if ("ERROR_INVALID_INPUT_DATA".equals(errorCode)) {
			msg += "Check input fields!";
		} else {
			// For other errors, the cause's message is appended when present, for example "Logon
			// failed. X Y".
			if (root.getCause() != null) {
				msg += " " + root.getCause().getMessage();
			}
		}
		MAFLogger.i(LOG_TAG, "logonfailed with: "+msg);
		this.logonListener.onLogonFinished(msg, false,
				logonContext);

	}

	/**
	 * Triggers the dialog to read password for unlocking logon context.
	 * 
	 */
	public boolean onIsPasswordInput() {
		((Activity) parentContext).runOnUiThread(new Runnable() {
			public void run() {
				parentView.hideProgress();
				parentView.showPassCodeInput();
			}
		});
		// Blocks the calling thread until onPasswordGiven sets the flag. This must never run on
		// the UI thread: the dialog above is only posted there, so waiting on it would keep the
		// dialog from ever appearing. The loop also absorbs spurious wakeups, and an interrupt is
		// only logged before waiting resumes.
		synchronized (this) {
			userInputReceived = false;
			while (!userInputReceived) {
				try {
					wait();
				} catch (InterruptedException e) {
					MAFLogger.e(LOG_TAG, e.getMessage());
				}
			}

		}
		return true;
	}

	/**
	 * Triggers the dialog to read credentials (user and password) for unlocking
	 * logon context.
	 * 
	 */
	public boolean onIsCredentialsInput() {
		((Activity) parentContext).runOnUiThread(new Runnable() {
			public void run() {
				parentView.hideProgress();
				parentView.showCredentialsInput();
			}
		});
		// Same handshake as onIsPasswordInput: the caller stays blocked until onPasswordGiven.
		synchronized (this) {
			userInputReceived = false;
			while (!userInputReceived) {
				try {
					wait();
				} catch (InterruptedException e) {
					MAFLogger.e(LOG_TAG, e.getMessage());
				}
			}

		}
		return true;
	}

	/**
	 * Triggers the dialog to read Afaria logon data for unlocking logon
	 * context.
	 */
	public void onAfariaCredentialsInput() {
		((Activity) parentContext).runOnUiThread(new Runnable() {
			public void run() {
				parentView.hideProgress();
				parentView.showAfariaCredentialsScreen();
			}
		});
		// Same blocking handshake, but there is no result to return.
		synchronized (this) {
			userInputReceived = false;
			while (!userInputReceived) {
				try {
					wait();
				} catch (InterruptedException e) {
					MAFLogger.e(LOG_TAG, e.getMessage());
				}
			}

		}
	}

	/**
	 * Triggers the usual logon dialog.
	 * 
	 */
	public boolean onIsDataAndCredentialsInput() {
		((Activity) parentContext).runOnUiThread(new Runnable() {
			public void run() {
				parentView.hideProgress();
				parentView.showLogonScreen();
			}
		});
		// Same blocking handshake as the other input methods.
		synchronized (this) {
			userInputReceived = false;
			while (!userInputReceived) {
				try {
					wait();
				} catch (InterruptedException e) {
					MAFLogger.e(LOG_TAG, e.getMessage());
				}
			}

		}
		return true;
	}

	/**
	 * Releases the thread blocked in any of the input methods; notifyAll wakes every waiter, since
	 * each one rechecks the shared flag.
	 */
	public void onPasswordGiven() {
		synchronized (this) {
			userInputReceived = true;
			notifyAll();
		}
	}

	/**
	 * This method displays a Toast with "Password policy has been violated!"
	 * message.
	 */
	public void onPolicyViolation() {

		((Activity) parentContext).runOnUiThread(new Runnable() {
			public void run() {
				MAFToast.makeText(
						parentContext.getApplicationContext(),
						"Password policy has been violated!",
						1).show();
			}
		});
	}

	/**
	 * This method is invoked when the backend password has changed status.
	 * <p>
	 * <i>The LogonListener is notified.</i>
	 * <p>
	 * 
	 * @param state
	 *            boolean
	 */
	public void onBackEndPasswordChanged(boolean state) {
		logonListener.onBackendPasswordChanged(state);
	}

	/**
	 * This method is invoked when a SSO Profile has expired.
	 * <p>
	 * <i>Show the SSOPasscodeEntryDialog on the UI thread to let the User set
	 * a new SSO Profile passcode.</i>
	 * <p>
	 */
	public void onSSOPinExpired() {
		((Activity) parentContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SSOPasscodeEntryDialog dialog = new SSOPasscodeEntryDialog(
						parentContext);
				dialog.show();
			}
		});
	}

	@Override
	public void onSecureStorePasswordChanged(boolean state, String message) {
		// The view is updated before the listener is notified.
		parentView.secureStorePasswordChanged(state, message);
		logonListener.onSecureStorePasswordChanged(state, message);
	}
}
