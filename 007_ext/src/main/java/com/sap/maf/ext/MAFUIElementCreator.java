/*
 * Base class for UI element creators: subclasses build a view from a MAFUIElementConfiguration,
 * and the static helpers here resolve an element's name, format text, evaluate visibility and
 * mandatory expressions, and wire configured events to MAFDefaultTile.executeEvent. Dynamic
 * expressions are resolved through MAFDynamicValueResolver against the tile being built.
 * UISettings is used in two steps: its constructor reads size, padding, margin, gravity and
 * orientation from the configuration into fields, and setParameters later writes them onto the
 * view, creating the parent's own LayoutParams type by reflection. Every method pairs a
 * logEntering call with a logExiting call in a finally block, so the log stays balanced even when
 * an exception escapes.
 */
package com.sap.maf.ext;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFEventListener;
import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.tools.formatterapi.MAFFormatterFacade;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Abstract base class providing common functions for UI element creators such as {@link MAFDefaultUIElementCreator}.
 */
abstract class MAFUIElementCreator {
    /**
     * Tag shared by all entering/exiting log pairs in this file, including those inside the
     * anonymous listeners and UISettings.
     */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFUIElementCreator";

    /**
     * creates and configures a basic UI element
     * 
     * @param view
     *            the container of the UI element that will be created
     * @param uiElementId
     *            the id of the view to be created
     * @param uiElementConfiguration
     *            the configuration of the UI element that has to be created
     * @param tileController
     *            the {@link MAFTileController} the newly created view should be bound to
     * @param parentView
     *            the parent of the UI element
     * @param availableWidth
     *            the available width on screen
     * @param availableHeight
     *            the available height on screen
     * @param tile
     *            the {@link MAFDefaultTile} of which this UI element is a part of
     * @param dynamicValueResolver
     *            the dynamic value resolver
     * @param tileFactory
     *            the factory used to create further UI elements
     * @return the basic view
     */
    public abstract View create(View view, String uiElementId, MAFUIElementConfiguration uiElementConfiguration,
            MAFTileController tileController, ViewGroup parentView, int availableWidth, int availableHeight,
            MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory tileFactory);

    /**
     * Returns the names of the UI elements this {@link MAFUIElementCreator} implementation handles.
     */
    public abstract String[] getUIElementNames();

    /**
     * get the UI element name
     * 
     * @param uiElementConfiguration
     *            the configuration of the UI element
     * @return the name of the UI element
     */
    static String getUIElementName(final MAFUIElementConfiguration uiElementConfiguration) {
        // Fallback chain: the "uiElementName" parameter wins, then the type, then the configured
        // name. Example: no "uiElementName" key and type "Label" gives "Label". If all three are
        // null, null is returned.
        String uiElementName = uiElementConfiguration.getParameterMap().get("uiElementName");
        if (uiElementName == null) {
            uiElementName = uiElementConfiguration.getType();
        }

        if (uiElementName == null) {
            uiElementName = uiElementConfiguration.getName();
        }

        return uiElementName;
    }

    /**
     * format the text of the UI element
     * 
     * @param dynamicValueResolver
     *            the dynamic value resolver
     * @param formatter
     *            the formatter to be applied on the text
     * @param text
     *            the text to be formatted
     * @param tile
     *            the {@link MAFDefaultTile} being built
     * @return the formatted text
     */
    static String formatText(final MAFDynamicValueResolver dynamicValueResolver,
            final MAFFormatConfiguration formatter, final String text, final MAFDefaultTile tile) {
        // A new facade is created on every call and initialised with the tile's activity before
        // any formatter is requested.
        final MAFFormatterFacade myFormFac = new MAFFormatterFacade();
        myFormFac.initWithContext(tile.getActivityState().getActivity());

        // discard cached formatters before requesting a new one
        MAFFormatterFacade.deleteFormatters();

        // The formatter is looked up by the configured type and pattern. The incoming text is only
        // the fallback: it is returned when no formatter is found or when format yields null.
        final MAFFormatter mafFormatter = myFormFac.getFormatter(formatter.getType(), formatter.getPattern());
        if (mafFormatter != null) {
            final Map<String, String> parameterMap = formatter.getParameterMap();
            // Parameter values may be dynamic expressions. They are resolved to strings against
            // the tile first, so the formatter only sees concrete values.
            final Map<String, String> strParameterMap = MAFDynamicValueResolver.Util.resolveValuesAsString(dynamicValueResolver, parameterMap, tile);
            final String formattedText = mafFormatter.format(strParameterMap);
            if (formattedText != null) {
                return formattedText;
            }
        }

        return text;
    }

    /**
     * evaluate the visibility of the UI element
     * 
     * @param dynamicValueResolver
     *            the dynamic value resolver
     * @param visible
     *            the visibility expression to be evaluated
     * @param tile
     *            the {@link MAFDefaultTile} being built
     * @return the resolved visibility
     */
    static int evaluateVisibility(final MAFDynamicValueResolver dynamicValueResolver, final String visible,
            final MAFDefaultTile tile) {
        // A missing visibility expression means the element is shown.
        if (visible == null) {
            return View.VISIBLE;
        }

        final String resolvedString = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, visible, tile);
        // Only a resolved value equal to "false", in any case, hides the element. GONE also
        // removes it from layout. Every other result, including "0", stays VISIBLE.
        if ("false".equalsIgnoreCase(resolvedString)) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    /**
     * evaluate whether the UI element is mandatory
     * 
     * @param dynamicValueResolver
     *            the dynamic value resolver
     * @param mandatory
     *            the mandatory expression to be evaluated
     * @param tile
     *            the {@link MAFDefaultTile} being built
     * @return true if the UI element is mandatory
     */
    static boolean evaluateMandatory(final MAFDynamicValueResolver dynamicValueResolver, final String mandatory,
            final MAFDefaultTile tile) {
        // A missing expression means the element is not mandatory.
        if (mandatory == null) {
            return false;
        }

        final String resolvedString = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, mandatory,
                tile);
        // Mandatory only for "true" (any case) or "1". Unlike evaluateVisibility, a numeric value
        // is accepted here.
        if ("true".equalsIgnoreCase(resolvedString) || "1".equalsIgnoreCase(resolvedString)) {
            return true;
        }

        return false;
    }

    /**
     * Installs a listener only for events that have configured actions. A view whose configuration
     * has no actions keeps whatever listeners it already had. Each installed listener forwards to
     * tile.executeEvent with the event name and the view that fired it.
     */
    static void setListeners(final View view, final MAFUIElementConfiguration uiElementConfiguration,
            final MAFDefaultTile tile) {
        final long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "setListeners", "view",
                "uiElementConfiguration", "tile");
        try {

            // A click runs the configured onClick actions with the clicked view as the source.
            if (uiElementConfiguration.hasActionsForEvent("onClick")) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View uiElement) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new OnClickListener() {...}.onClick(uiElement)");
                        try {
                            tile.executeEvent(uiElementConfiguration, "onClick", uiElement);
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }
                });
            }

            // Long-press handling mirrors onClick but reports the press as not consumed.
            if (uiElementConfiguration.hasActionsForEvent("onLongClick")) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View uiElement) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new OnLongClickListener() {...}.onLongClick(uiElement)");
                        try {
                            tile.executeEvent(uiElementConfiguration, "onLongClick", uiElement);
                            // Returning false leaves the long press unhandled for Android, so a
                            // click listener on the same view can still fire when the finger
                            // lifts.
                            return false;
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }
                });
            }

            // This replaces any key listener already set on the view.
            if (uiElementConfiguration.hasActionsForEvent("onEnter")) {
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(final View uiElement, final int keyCode, final KeyEvent keyEvent) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new OnKeyListener() {...}.onKey(uiElement, keyCode, keyEvent)");
                        try {
                            // Only Enter is handled. Other keys return false so normal handling,
                            // such as typing into a text field, continues.
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                // The actions run once, on ACTION_DOWN. The matching ACTION_UP is
                                // still consumed (returns true) so Enter gets no default handling.
                                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                    tile.executeEvent(uiElementConfiguration, "onEnter", uiElement);
                                    return true;
                                }
                                return true;
                            }

                            return false;
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }
                });
            }

            // The four flags are computed once here and captured by the listener. Actions added to
            // the configuration later do not change which swipe directions respond.
            final boolean onLeftSwipeActionNeeded = uiElementConfiguration.hasActionsForEvent("onLeftSwipe");
            final boolean onRightSwipeActionNeeded = uiElementConfiguration.hasActionsForEvent("onRightSwipe");
            final boolean onTopSwipeActionNeeded = uiElementConfiguration.hasActionsForEvent("onTopSwipe");
            final boolean onBottomSwipeActionNeeded = uiElementConfiguration.hasActionsForEvent("onBottomSwipe");

            if (onLeftSwipeActionNeeded || onRightSwipeActionNeeded || onTopSwipeActionNeeded
                    || onBottomSwipeActionNeeded) {
                // A single touch listener serves all four directions and replaces any earlier
                // touch listener on the view. Each callback returns true only when its own
                // direction has actions.
                view.setOnTouchListener(new MAFOnSwipeListener() {
                    @Override
                    protected boolean onTopSwipe(final View view) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new MAFOnSwipeListener() {...}.onTopSwipe(view)");
                        try {
                            // The captured flag decides whether this direction runs actions or
                            // reports false.
                            if (onTopSwipeActionNeeded) {
                                tile.executeEvent(uiElementConfiguration, "onTopSwipe", view);
                                return true;
                            }

                            return false;
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }

                    @Override
                    protected boolean onRightSwipe(final View view) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new MAFOnSwipeListener() {...}.onRightSwipe(view)");
                        try {
                            if (onRightSwipeActionNeeded) {
                                tile.executeEvent(uiElementConfiguration, "onRightSwipe", view);
                                return true;
                            }

                            return false;
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }

                    @Override
                    protected boolean onLeftSwipe(final View view) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new MAFOnSwipeListener() {...}.onLeftSwipe(view)");
                        try {
                            if (onLeftSwipeActionNeeded) {
                                tile.executeEvent(uiElementConfiguration, "onLeftSwipe", view);
                                return true;
                            }

                            return false;
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }

                    @Override
                    protected boolean onBottomSwipe(final View view) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new MAFOnSwipeListener() {...}.onBottomSwipe(view)");
                        try {
                            if (onBottomSwipeActionNeeded) {
                                tile.executeEvent(uiElementConfiguration, "onBottomSwipe", view);
                                return true;
                            }

                            return false;
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }
                });
            }

            // View has no known interface -> search at runtime for the setter
            // and call it using reflection
            try {
                // getMethod also finds inherited public methods. If the view's class has no public
                // setMAFListener(MAFEventListener), the NoSuchMethodException is swallowed below
                // and the view simply gets no generic event listener. Failures thrown by invoke
                // are swallowed the same way.
                final Method setListenerMethod = view.getClass()
                        .getMethod(MAFUIElementCreator.MAFMETHOD_SETEVENTLISTENER, MAFEventListener.class);
                setListenerMethod.invoke(view, new MAFEventListener() {
                    @Override
                    public boolean onEvent(final String eventId) {
                        final long lId = MAFExtensibilityLogger
                                .getInstance()
                                .logEntering(
                                        _MAF_LOGGER_TAG,
                                        "MAFDefaultUIElementCreator.setListeners(...).new MAFEventListener() {...}.onUIEvent(eventId)");
                        try {
                            // Unlike the swipe flags, actions are looked up at event time for any
                            // event id. The event counts as handled only when a non-empty action
                            // list exists. The outer view, not a callback argument, is passed as
                            // the source.
                            final List<MAFActionConfiguration> onEventActionConfigurations = uiElementConfiguration
                                    .getActionsForEvent(eventId);
                            if (onEventActionConfigurations != null && !onEventActionConfigurations.isEmpty()) {
                                tile.executeEvent(uiElementConfiguration, eventId, view);
                                return true;
                            }

                            return false;
                        } finally {
                            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
                        }
                    }
                });
            } catch (Exception e) {
                // No MAFEventListener !
            }
        } finally {
            // Runs even when a listener setup throws, keeping the log pair from setListeners
            // balanced.
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Name of the optional setter that setListeners looks up by reflection on arbitrary view
     * classes.
     */
    private static final String MAFMETHOD_SETEVENTLISTENER = "setMAFListener";

    /**
     * This helper class collects the settings of a UI element so that they can be re-applied: padding, visible,
     * enabled, width, height, gravity, margins and orientation.
     */
    public static class UISettings {
        /**
         * Screen density from the tile's activity. It is passed to every size, padding and margin
         * getter of the configuration.
         */
        private float density;

        private int width;
        private int height;

        private int leftPadding;
        private int rightPadding;
        private int topPadding;
        private int bottomPadding;

        private int leftMargin;
        private int rightMargin;
        private int topMargin;
        private int bottomMargin;

        /**
         * 0 equals Gravity.NO_GRAVITY and is kept unless the configuration supplies a value.
         */
        private int gravity = 0;

        /**
         * Stays 0 unless the configuration is a linear container. Because LinearLayout.HORIZONTAL
         * is 0, a horizontal orientation is indistinguishable from "not set" here.
         */
        private int orientation = 0;

        private View view;
        private MAFUIElementConfiguration uiElementConfiguration;
        private MAFDefaultTile tile;
        private ViewGroup parentView;

        /**
         * Width and height default to WRAP_CONTENT when the configuration gives no size.
         */
        public UISettings(final View view, final ViewGroup parentView, final int availableWidth,
                final int availableHeight, final MAFDefaultTile tile,
                final MAFUIElementConfiguration uiElementConfiguration) {
            this(view, parentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    availableWidth, availableHeight, tile, uiElementConfiguration);
        }

        /**
         * Everything is computed eagerly from the configuration and the view's current padding.
         * Nothing touches the view until setParameters is called, so the view's padding at
         * construction time is what gets passed along.
         */
        public UISettings(final View view, final ViewGroup parentView, final int defaultWidth, final int defaultHeight,
                final int availableWidth, final int availableHeight, final MAFDefaultTile tile,
                final MAFUIElementConfiguration uiElementConfiguration) {
            final long lId = MAFExtensibilityLogger
                    .getInstance()
                    .logEntering(
                            _MAF_LOGGER_TAG,
                            "UISettings",
                            "view",
                            "parentView",
                            "availableWidth",
                            "availableHeight",
                            "tile",
                            "uiElementConfiguration");
            try {
                this.view = view;
                this.uiElementConfiguration = uiElementConfiguration;
                this.tile = tile;
                this.parentView = parentView;

                // Requires the tile to have an activity state whose activity can supply resources.
                this.density = tile.getActivityState().getActivity().getResources().getDisplayMetrics().density;

                this.gravity = uiElementConfiguration.getAndroidGravity();

                this.width = uiElementConfiguration.getWidth(availableWidth, density,
                        defaultWidth);
                this.height = uiElementConfiguration.getHeight(availableHeight, density,
                        defaultHeight);

                // The view's existing padding on each side is handed to the configuration together
                // with the available width or height and the density.
                this.leftPadding = uiElementConfiguration.getLeftPadding(availableWidth, view.getPaddingLeft(),
                        density);
                this.rightPadding = uiElementConfiguration.getRightPadding(availableWidth, view.getPaddingRight(),
                        density);
                this.topPadding = uiElementConfiguration.getTopPadding(availableHeight, view.getPaddingTop(), density);
                this.bottomPadding = uiElementConfiguration.getBottomPadding(availableHeight, view.getPaddingBottom(),
                        density);

                this.leftMargin = uiElementConfiguration.getLeftMargin(availableWidth, density);
                this.rightMargin = uiElementConfiguration.getRightMargin(availableWidth, density);
                this.topMargin = uiElementConfiguration.getTopMargin(availableHeight, density);
                this.bottomMargin = uiElementConfiguration.getBottomMargin(availableHeight, density);

                // Only linear container configurations carry an orientation. All other elements
                // leave it at 0.
                if (uiElementConfiguration instanceof MAFLinearContainerConfiguration) {
                    this.orientation = ((MAFLinearContainerConfiguration) uiElementConfiguration)
                            .getAndroidOrientation();
                }
            } finally {
                MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Applies the values captured by the constructor, then resolves "enabled" and "visible" at
         * call time. Calling it again after the dynamic values change re-evaluates those two.
         */
        public void setParameters(final MAFDynamicValueResolver dynamicValueResolver) {
            final long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,
                    "UISettings.setParameters");
            try {
                // Android's order is left, top, right, bottom, which differs from the field
                // declaration order.
                view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                // Disabled only when "enabled" resolves to "false" in any case. Any other result,
                // including null, leaves the view enabled.
                view.setEnabled(!"false".equalsIgnoreCase(MAFDynamicValueResolver.Util.resolveAsString(
                        dynamicValueResolver, uiElementConfiguration.getParameterMap().get("enabled"), tile)));

                view.setVisibility(MAFUIElementCreator.evaluateVisibility(dynamicValueResolver, uiElementConfiguration
                        .getParameterMap().get("visible"), tile));

                // Only a positive value is applied, which means only LinearLayout.VERTICAL (1).
                // The view must then be a LinearLayout, or the cast fails.
                if (orientation > 0) {
                    ((LinearLayout) view).setOrientation(orientation);
                }

                // Layout params come last, because they depend on the parent type, not on the
                // view.
                setLayoutParams(view, parentView, width, height, gravity, leftMargin, topMargin, rightMargin,
                        bottomMargin);
            } finally {
                MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Builds layout params of the parent's own nested LayoutParams class, so parent-specific
         * fields such as gravity and margins exist. Every reflection failure is swallowed, leaving
         * the view's layout params unchanged.
         */
        private void setLayoutParams(final View view, final ViewGroup parentView, final int width, final int height,
                final int gravity, final int leftMargin, final int topMargin, final int rightMargin, final int bottomMargin) {
            final long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "setLayoutParams",
                    "view", "parentView", "width", "height", "gravity", "leftMargin", "topMargin", "rightMargin",
                    "bottomMargin");
            try {

                // Without a parent there is no LayoutParams type to create, so the view keeps its
                // current params.
                if (parentView == null) {
                    return;
                }

                try {
                    // find the inner class LayoutParams from the parentView view
                    final Class<? extends ViewGroup> parentClass = parentView.getClass();
                    // getDeclaredClasses lists only classes declared directly by the parent's
                    // runtime class. A subclass of LinearLayout that declares no nested
                    // LayoutParams finds no match, and no params are set.
                    final Class declaredClassed[] = parentClass.getDeclaredClasses();
                    for (Class declaredClass : declaredClassed) {
                        // Each nested class whose name ends in "LayoutParams" is built from
                        // (width, height) and set on the view. If several match, the last one set
                        // stays.
                        if (declaredClass.getCanonicalName().endsWith("LayoutParams")) {
                            // Found the inner class - create it
                            final ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) declaredClass
                                    .getConstructor(Integer.TYPE, Integer.TYPE).newInstance(width, height);

                            // set the gravity
                            try {
                                // Only public gravity fields are found. For example, LinearLayout
                                // and FrameLayout params have one, while RelativeLayout params do
                                // not, so gravity is silently skipped there.
                                final Field gravityField = layoutParams.getClass().getField("gravity");
                                gravityField.setAccessible(true);
                                gravityField.set(layoutParams, gravity);
                            } catch (Exception e) {
                                // no gravity !
                            }

                            // A gravity that shares any bit with Gravity.BOTTOM turns off baseline
                            // alignment on a LinearLayout parent, so text baselines do not shift
                            // the child away from its gravity position.
                            if ((gravity & Gravity.BOTTOM) > 0 && parentView instanceof LinearLayout) {
                                ((LinearLayout) parentView).setBaselineAligned(false);
                            }

                            try {
                                // setMargins comes from MarginLayoutParams and is found even when
                                // inherited. Params types without it simply get no margins.
                                final Method setMarginMethod = layoutParams.getClass().getMethod("setMargins",
                                        Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                                setMarginMethod.setAccessible(true);
                                setMarginMethod.invoke(layoutParams, leftMargin, topMargin, rightMargin, bottomMargin);
                            } catch (Exception ex) {
                                // no margins
                            }

                            // Set inside the loop, so the view receives the params as soon as a
                            // matching class is built.
                            view.setLayoutParams(layoutParams);
                        }

                    }
                } catch (Exception e) {
                    // failed to find inner class LayoutParams
                }
            } finally {
                MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
            }
        }
    }
}
