/*
 * Builds in code, not from a layout resource, a dialog that asks for the SSO passcode: a
 * description, a password field and a tappable "forgot" strip drawn by the inner ForgotButton
 * drawable. Each exit path records its outcome before calling LogonManager.notifyManager. Done
 * validates the text through ClientHub and sets the MCIM state to valid or invalid pin, Skip sets
 * it to skipped, Cancel sets the static isCanceled flag, and the forgot strip opens
 * ForgotSsoPasscodeDialog and sets isForgot. Both static flags are shared by all instances, reset
 * by each constructor and read through isCanceled() and isForgot().
 */
package com.sap.maf.tools.logon.logonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;

/**
 * This class implements a dialog that asks for the SSO passcode and validates
 * it through the ClientHub API.
 * 
 */
public final class SSOPasscodeEntryDialog extends MAFDialog {

	private Context context;
	/**
	 * Palette flavour used to look up the font size and button colors for the forgot strip.
	 */
	private String flavour = "Default";
	/**
	 * Screen density, used to turn palette font sizes into pixel sizes.
	 */
	private float pix_density;
	/**
	 * Passed straight to setMinimumHeight and setMinimumWidth, which take pixels, so these
	 * minimums are not scaled by density.
	 */
	private static final int MIN_HEIGHT = 150;
	private static final int MIN_WITDH = 300;
	private static final String LOG_TAG = "SSO_PASSCODE_ENTRY_DIALOG";
	private SSOPasscodeEntryDialog self;
	/**
	 * Static, so one value is shared by every instance and persists after the dialog closes; the
	 * getters at the end return it.
	 */
	private static boolean isCanceled;
	private static boolean isForgot;

	/**
	 * Instantiates a new SSO passcode entry dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public SSOPasscodeEntryDialog(Context context) {

		super(context);
		this.context = context;
		this.self = this;
		this.pix_density = context.getResources().getDisplayMetrics().density;
		initDialog();
		// The flags are reset when each dialog is constructed, so a value left by an earlier
		// dialog does not carry over.
		isCanceled = false;
		isForgot = false;
	}

	private void initDialog() {
        
		String title = this.context
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										context,
										ResourceIdResolver.ResourceGroupEnum.string,
										"login_screen_text_mcim_passcode_enter_title"));
		String description = this.context
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										context,
										ResourceIdResolver.ResourceGroupEnum.string,
						"login_screen_text_mcim_passcode_enter_desc"));
     
		String hint = this.context
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										context,
										ResourceIdResolver.ResourceGroupEnum.string,
										"login_screen_hint_mcim_passcode"));

		String done = this.context
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										context,
										ResourceIdResolver.ResourceGroupEnum.string,
										"login_screen_action_bar_done"));
		String skip = this.context
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										context,
										ResourceIdResolver.ResourceGroupEnum.string,
										"login_screen_text_mcim_skip_button_text"));
		String forgot = this.context
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										context,
										ResourceIdResolver.ResourceGroupEnum.string,
										"login_passcode_dialog_title_text"));

		setTitle(title);

		// this will create a new layout containing textView
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, and this same params object is shared by the description view
		// and the outer layout.
		lp.setMargins(20, 20, 20, 20);

		// put description text view
		MAFTextView tv = new MAFTextView(context);
		tv.setText(description);
		tv.setLayoutParams(lp);

		final MAFEditText pwInput = new MAFEditText(context);
		pwInput.setHint(hint);

		pwInput.setSingleLine(true);
		pwInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwInput.setMinimumWidth(MIN_WITDH);

		final LinearLayout linLayout = new LinearLayout(context);
		linLayout.setMinimumHeight(MIN_HEIGHT);
		linLayout.setLayoutParams(lp);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.addView(tv);
		linLayout.addView(pwInput);

		// forgot passcode button
		MAFColorPalette cp = MAFColorPalette.getInstance();
		float fSize = cp.getTextView_FontSize(this.flavour);

		LinearLayout bgContainer = new LinearLayout(context);
		ViewGroup.LayoutParams bclps = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (4 * fSize * pix_density));
		bgContainer.setLayoutParams(bclps);
		// create drawables for the pressed and the default state
		StateListDrawable sld = new StateListDrawable();
		// The pressed entry must be added before the empty state set, because a StateListDrawable
		// uses the first matching entry and an empty set matches every state.
		sld.addState(
				new int[] { android.R.attr.state_pressed },
				new ForgotButton(cp.getButtonColor_pressed_start(this.flavour),
						cp.getButton_TextColor_pressed(this.flavour), forgot));
		sld.addState(
				new int[] {},
				new ForgotButton(0, cp.getButton_TextColor_notfocused_enabled(this.flavour),
						forgot));

		bgContainer.setBackgroundDrawable(sld);
		bgContainer.setClickable(true);
		bgContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ForgotSsoPasscodeDialog forgotSso = new ForgotSsoPasscodeDialog(
						context);
				forgotSso.show();
				// The flag is set before the manager is notified, so it already reads true when
				// notifyManager runs; the forgot dialog is shown before this one is cancelled.
				isForgot = true;
				self.cancel();
				notifyManager(); 
			}
		});
		
		final RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		linLayout.addView(bgContainer);

		setNegativeButton(android.R.string.cancel,
				new View.OnClickListener() {
					public void onClick(View v) {
						self.cancel();
						// isCanceled is set and the manager notified while holding the lock on the
						// LogonManager instance.
						synchronized (LogonManager.getInstance()) {
							isCanceled = true;
							notifyManager();
						}
					}
				});

		setNeutralButton(skip, new View.OnClickListener() {
			public void onClick(View v) {
				// Skip records the skipped MCIM state and notifies the manager, but does not close
				// the dialog here.
				LogonCore.getInstance().getLogonContext()
						.setMCIMState(LogonCore.MCIMStatus.mcimSkipped);
				notifyManager();
			}
		});

		setPositiveButton(done, new View.OnClickListener() {

			public void onClick(View v) {

				// Unless ClientHub is used as a library and is available, the click does nothing:
				// no state change and no notification.
				if (ClientHubAccessHelper.getInstance().isLibrary()) {
					ClientHub hub = ClientHub.getInstance();
					if (hub.isAvailable()) {
						String pw = pwInput.getText().toString();
						if (hub.validateSSOPasscode(pw)) {
							LogonCore.getInstance().getLogonContext()
									.setMCIMState(LogonCore.MCIMStatus.mcimValidPin);
							// Storing the passcode comes after the state is set to valid pin, and
							// a storage failure is only logged, so the state stays valid and the
							// manager is still notified.
							try {

								LogonCore.getInstance().setSSOPasscode(
										pw);
							} catch (LogonCoreException logonCoreException) {
								MAFLogger.e(
										LOG_TAG,
										logonCoreException
												.getLocalizedMessage());
							}
						} else {
							LogonCore.getInstance().getLogonContext()
									.setMCIMState(LogonCore.MCIMStatus.mcimInvalidPin);
						}
						// Reached for both valid and invalid passcodes, so the manager is notified
						// after every validation attempt.
						notifyManager();
					}
				}
			}
		});

		setCanceledOnTouchOutside(false);
		setContentView(linLayout);
	}

	private void notifyManager() {

		// Every outcome of the dialog ends in this single LogonManager call.
		LogonManager.getInstance().notifyManager();
	}

	/**
	 * The Class ForgotButton.
	 */
	private class ForgotButton extends ColorDrawable {

		private int textColor;
		private String buttonText;
		private float pixelDensity;

		/**
		 * Instantiates a new forgot button.
		 * 
		 * @param bgColor
		 *            the bg color
		 * @param textColor
		 *            the text color
		 * @param bText
		 *            the b text
		 */
		ForgotButton(int bgColor, int textColor, String bText) {
			super(bgColor);
			this.textColor = textColor;
			this.buttonText = bText;
			// Density is read again from the outer dialog's context rather than taken from
			// pix_density.
			this.pixelDensity = context.getResources().getDisplayMetrics().density;
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			MAFColorPalette cp = MAFColorPalette.getInstance();
			// The label size uses the lowercase "default" flavour, scaled by density and 0.75; for
			// example, 16 at density 2 gives 24 pixels.
			float fontSize = cp.getTextView_FontSize("default");
			fontSize *= pixelDensity * 0.75f;
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(fontSize);
			paint.setColor(textColor);
			// Text starts six density-scaled pixels from the left edge, and its baseline sits
			// three font sizes down, 72 pixels for the 24-pixel size above.
			float x = 2 * 3 * pixelDensity;
			float y = 3 * fontSize;
			canvas.drawText(buttonText, x, y, paint);
		}
	}
    
	/**
	 * Checks if is forgot.
	 *
	 * @return true, if is forgot
	 */
	public static boolean isForgot() {
		// Stays true from a forgot action until the next dialog is constructed.
		return SSOPasscodeEntryDialog.isForgot;
	}
    
	/**
	 * Checks if is canceled.
	 *
	 * @return true, if is canceled
	 */
	public static boolean isCanceled() {
		// Stays true from a cancel until the next dialog is constructed.
		return isCanceled;
	}

}
