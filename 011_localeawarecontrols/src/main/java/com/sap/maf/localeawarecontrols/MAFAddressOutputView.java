package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Read-only view that shows the address as one formatted text block under the same header and
 * separator as the input view.
 */
class MAFAddressOutputView extends LinearLayout {

	private String title;
	private String flavor;
	private Context ctx;
	private Address address;
	
	private static MAFAddressFormatter formatter = null;

	/**
	 * A separate static copy from the input view's margins, scaled once by init() in this class.
	 */
	private static int[] margins = new int[] {6, 0, 6, 0};
	private static float pix_density;

	private static final float SEP_WIDTH                = 2.0f;
	private static final float HEADER_FONT_SIZE         = 12.0f;
	private static final String LAYOUT_TEXT             = "text";
	private static final String LOG_TAG                 = "MAFAddressOutputView";
	
	private MAFTextView aText;
	
	/**
	 * Creates an Address Output View component. The address is shown
	 * as text formatted by the address formatter.
	 * All visual attributes are defaulted to MAF palette as declared in MAFColorPalette class.
	 * Uses default separator with bold text.
	 * @param ctx
	 * @param title (to be shown as section separator title)
	 * @see com.sap.maf.uicontrols.MAFColorPalette
	 */
	public MAFAddressOutputView(Context ctx, String title) {
		this(ctx, title, "");
	}
	
	/**
	 * Creates an Output View component for addresses. The address is shown
	 * as text formatted by the address formatter.
	 * All visual attributes are defaulted to attribute class palette as declared in MAFColorPalette class,
	 * according to given flavor.
	 * Uses default separator with bold text.
	 * @param ctx
	 * @param title (to be shown as section separator title)
	 * @param flavor
	 * @see com.sap.maf.uicontrols.MAFColorPalette
	 */
	public MAFAddressOutputView(Context ctx, String title, String flavor) {
		super(ctx);
		this.title = title;
		this.flavor = flavor;
		this.ctx = ctx;
		
		init();
		buildUI();
	}
	
	/**
	 * Works with XML layout
	 * @param ctx
	 * @param attrs
	 */
	public MAFAddressOutputView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.ctx = ctx;
		
		String flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor != null) {
			this.flavor = flavor;
		} else {
			this.flavor = "Default";
		}
		
		//the title is taken from a string resource reference in the text attribute:
		title = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", LAYOUT_TEXT);
		if (title != null && title.startsWith("@")) {
			int slash = title.indexOf("/");
			if (slash > 0 && title.length() > slash + 2) {
				String resourceName = title.substring(slash+1);
				int tId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, resourceName);
				this.title = getResources().getString(tId);
			}
		}
		
		init();
		buildUI();
	}
	
	private void init() {

		
		if (pix_density == 0.0f) {
			pix_density = ctx.getResources().getDisplayMetrics().density;
			if (pix_density != 1.0f) {
				for (int i=0; i < margins.length; i++) {
					margins[i] *= pix_density;
				}
			}
		}

		// Set up once per process. Parse failures are only logged, and because formatter is
		// already non-null, parsing is not retried.
		if (formatter == null) {
			formatter = MAFAddressFormatter.getInstance(ctx);
			
			//initialize the formatter instance
			try {
				formatter.initWithSAPXML();
			} catch (IllegalStateException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml access!", e);
			} catch (XmlPullParserException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			} catch (ParserConfigurationException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			}
		}
	}
	
	private void buildUI() {

		MAFColorPalette cp = MAFColorPalette.getInstance();

	
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(margins[0], margins[1], margins[2], margins[3]);
		setLayoutParams(lps);

		setOrientation(LinearLayout.VERTICAL);
		
		MAFTextView header = new MAFTextView(ctx, flavor);
		header.setText(title);
		Typeface header_tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		header.setTypeface(header_tf);
		header.setTextSize(HEADER_FONT_SIZE);
		header.setTextColor(cp.getDialog_SeparatorLineColor(flavor));
		header.setFocusable(true);
	
		addView(header);
		
		LinearLayout separator = new LinearLayout(ctx);
		separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(SEP_WIDTH * pix_density)));
		separator.setBackgroundColor(cp.getDialog_SeparatorLineColor(flavor));
		addView(separator);
		
		aText = new MAFTextView(ctx);
		addView(aText);
		
		// Null at construction, so the text starts empty until setAddress is called.
		if (address  != null) {
			String aStr = formatter.formatAddress(address);
			aText.setText(aStr);
		}
	}

	public void setAddress(Address address) {

		this.address = address;

		// A null address is stored, but the previously shown text is left in place.
		if (this.address  != null) {
			String aStr = formatter.formatAddress(this.address);
			aText.setText(aStr);
		}
		
	}
	
	public Address getAddress() {
		
		return this.address;
	}
	
	/**
	 * Clears only the text. getAddress still returns the last address set.
	 */
	public void reset() {
		aText.setText("");
	}
}
