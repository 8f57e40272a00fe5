package com.sap.maf.ext;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFCore;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFMenuItemDescriptor;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.uicontrols.MAFUIFactory;

import java.util.List;

/**
 * MAFTileActivity class is a default android Activity implementation (extends android.app.Activity) which is associated with MAF core. <br/>
 * MAFTileActivity's main purpose is to show the view of an associated MAF tile.<br/>
 * If MAF application contains only one type of activity and necessary specific activity code is provided it is possible to use MAFTileActivity directly for the
 * implementation of an activity.
 * <br/>
 * It is possible to override default MAFTileActivity implementation having own activity which extends the MAFTileActivity and use MAFTileActivity API to
 * access underlying MAF tile.
 */

public class MAFTileActivity extends Activity {

    /**
     * MAF logger default tag
     */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFTileActivity";

    /**
     * The 'dummy' view id: the view is used during the accumulation of the information (such as the display size)
     *
     */
    private static final int DUMMYVIEW_ID = 1111;


    /**
     * {@link MAFTile} associated with this activity
     */
    private MAFTile tile;

    /**
     * {@link MAFActivityState} instance of this activity
     */
    private MAFActivityState activityState;

    /** Key used in the saved instance state to keep last screen orientation of the tile */
    static final String EXTRA_SCREENORIENTATION = "EXTRA_SCREENORIENTATION";

    /** Request Code, used to start child activity for specific result*/
    public static final int DEFAULT_REQUESTCODE = 894265;

    /** To preserve last screen orientation during runtime restore */
    private int lastScreenOrientation = -1;

    /** List of menu items, prepared by {@link #onPrepareOptionsMenu(Menu)} */
    private List<MAFMenuItemDescriptor> preparedMenuItems;
    /**
     * The 'dummy' view is already been measured and has the original (conforming the Android style guide) width and height
     */
    private boolean measured = false;
    /** keeps the original width of the content view is bigger than the "real" one */
    private int screenWidthDelta;
    /** keeps the original height of the content view is bigger than the "real" one */
    private int screenHeightDelta;

    /**
     * {@link MAFApplicationErrorListener} instance
     */
    private MAFApplicationErrorListener errorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.onCreate(savedInstanceState)'");
        try {
            super.onCreate(savedInstanceState);
            // The activity state is needed before the tile lookup, because the fallback branch
            // reads the tile from it.
            activityState = MAFActivityManager.provideActivityState(this);
            logger.log(Log.DEBUG, _MAF_LOGGER_TAG,"activity");
            // Restore last screen orientation
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(EXTRA_SCREENORIENTATION)) {
                    lastScreenOrientation = savedInstanceState.getInt(EXTRA_SCREENORIENTATION);
                }
            }
            // A non-null core makes this activity create a fresh tile. Null falls back to the tile
            // kept by the activity state, which may be restored from savedInstanceState.
            MAFCore core = onBeforeMAFCreate();

            if(core != null) {
                logger.log(Log.DEBUG, _MAF_LOGGER_TAG,"MAFCore is built by the application at activity start-up");
                tile = core.createTile(this);
                // Application provided custom implementation of the MAFCore
                if(core instanceof MAFDefaultCore) {
                    errorListener = ((MAFDefaultCore)core).getErrorListener();
                }
            } else {
                // associate tile with an activity state
                tile = activityState.getAssociatedTile(savedInstanceState);
                // get error listener instance from runtime, possible null
                if(activityState instanceof MAFDefaultActivityState) {
                    // The core id locates the runtime context. Without a context the listener
                    // stays null.
                    long coreId = ((MAFDefaultActivityState)activityState).getCoreId();
                    MAFCoreContext context = MAFActivityManager.getCoreContext(coreId);
                    if(context!=null) {
                        errorListener = context.getErrorListener();
                    }
                }
            }

            // With no tile there is nothing to show, so the activity finishes before any window
            // feature or orientation is set.
            if(tile == null) {
                logger.log(Log.WARN, _MAF_LOGGER_TAG,"Tile has been removed from memory and can not be restored");
                finish();
                return;
            }

            tile.setActivityState(activityState);

            // requestWindowFeature must run before setContentView. The first refresh, and with it
            // the first setContentView, comes only in onResume or later.
            if(tile.getTitle() == null) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // The progress features are requested on all API levels except 14 and 15.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                requestWindowFeature(Window.FEATURE_PROGRESS);
                requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            } else {
                logger.log(Log.WARN, _MAF_LOGGER_TAG,"Android OS version does not support indeterminate progress hiding. Feature won't be available on this device");
            }
            setProgressBarIndeterminate(true);

            checkOrientation(tile);

            logger.log(Log.DEBUG, _MAF_LOGGER_TAG,"MAFTile Activity is created");
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onCreate failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Validate current screen orientation according to the supported orientation of associated tile.<br/>
     * If current screen orientation is not supported by tile and previous screen orientation is known
     * restore the previous screen orientation. Otherwise select screen orientation of the tile.
     * @param tile   <code>MAFTile</code> associated with the activity
     */
    private void checkOrientation(MAFTile tile) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getOrientation returns the display rotation, which is the value isRotation is given.
        int deviceRotation = display.getOrientation();

        if (!MAFDeviceDataResolver.isRotation(this, tile.getSupportedOrientations(), deviceRotation)) {
            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG,"Current screen orientation is not supported by tile with Id: ", tile.getId(), " A valid screen orientation will be enforeced");
            // A previously saved or accepted orientation takes precedence over the tile's own
            // list.
            if (lastScreenOrientation != -1) {
                setRequestedOrientation(lastScreenOrientation);
            } else {
                List<MAFTile.PhoneOrientation> rotations = tile.getSupportedOrientations();
                if (!rotations.isEmpty()) {
                    // Only the first entry of the supported orientations is used.
                    lastScreenOrientation = MAFDeviceDataResolver.getOrientationConstant(rotations.get(0));
                } else {
                    MAFExtensibilityLogger.getInstance().log(Log.WARN, _MAF_LOGGER_TAG,"No supported screen orientation found for tile with Id: ", tile.getId(), " Portrait mode is set");
                    // An empty list falls back to portrait.
                    lastScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                setRequestedOrientation(lastScreenOrientation);
            }
        } else {
            // The requested orientation can be SCREEN_ORIENTATION_UNSPECIFIED, which is also -1.
            // That value is read later as "unknown", so the tile's first orientation is enforced
            // on the next mismatch.
            lastScreenOrientation = this.getRequestedOrientation();
        }
    }

    /**
     * The method is called by MAFTileActivity during onCreate() phase prior MAFCore.createTile() call.<br/>
     * Override this method and return MAFCore instance if application code implements own {@link MAFCore} implementation and uses
     * {@link com.sap.maf.ext.api.MAFCore#createTile(android.app.Activity)} for the creation of activity tiles.
     * @return {@link MAFCore} Instance of an application code extended MAFCore implementation, or null to indicate that MAFTileActivity should use
     * the tile associated with its activity state
     */
    protected MAFCore onBeforeMAFCreate() {
        // The default null makes onCreate use the tile associated with the activity state.
        return null;
    }

    /**
     * Handles changes in device configuration.
     *
     * @param newConfig
     *            The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.onConfigurationChanged(newConfig)'");
        try {
            // Android calls this only for changes the activity declares it handles itself.
            // Otherwise the activity is recreated and onCreate redoes the orientation check.
            checkOrientation(tile);
            if(!tile.onEvent("onOrientationChange")) {
                // the tile did not handle the event: only log it
                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG,"Screen orientation changed");
            }
            // Android requires the super call. Here it comes after the tile has seen the event.
            super.onConfigurationChanged(newConfig);
            // The tile view is rebuilt for the new screen size.
            refresh();
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onConfigurationChanged failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);

        }
    }

    /**
     * Forward onSaveInstanceState event to {@link MAFActivityState} instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle instanceState) {
        // super runs first so the view hierarchy state is in the Bundle before the orientation and
        // activity state are added.
        super.onSaveInstanceState(instanceState);
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"onSaveInstanceState");
        try {
            // keep current screen orientation
            instanceState.putInt(EXTRA_SCREENORIENTATION, lastScreenOrientation);

            activityState.handleOnSaveInstanceState(instanceState);
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onSaveInstanceState failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Forward onPause event to {@link MAFActivityState} instance.
     */
    @Override
    protected void onPause() {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.onPause()'");
        try {
            super.onPause();
            // isFinishing lets the activity state tell a final pause from a temporary one.
            activityState.handleOnPause(isFinishing());
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onPause failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Forward onResume event to {@link MAFActivityState} instance.
     */
    @Override
    protected void onResume() {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.onResume()'");
        try {
            super.onResume();
            activityState.handleOnResume();
            // Before the first measurement, this installs only the dummy view. The tile gets its
            // event after the view is in place.
            refresh();
            tile.onEvent("onResume");
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onResume failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Forward onWindowFocusChanged event to {@link MAFActivityState} instance.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"onWindowFocusChanged");
        try {
            // Measuring needs the dummy view to be laid out, which has happened by the first gain
            // of focus. Later focus changes skip this block.
            if(hasFocus && !measured) {
                View v = findViewById(DUMMYVIEW_ID);
                int contentViewWidth = v.getWidth();
                int contentViewHeight = v.getHeight();
                //the style guide defines the "formal" width and height of the screen using DP. By calculating the difference between DP and pixels there will be
                // used available screen size.
                screenWidthDelta = ((int) (getResources().getConfiguration().screenWidthDp * getResources().getDisplayMetrics().density)) - contentViewWidth;
                screenHeightDelta = ((int) (getResources().getConfiguration().screenHeightDp * getResources().getDisplayMetrics().density)) - contentViewHeight;
                // The deltas are measured once. refresh subtracts them from the size of every
                // later configuration, including after rotation.
                measured = true;
                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG,
                                            "Available screen size: ", Integer.toString(contentViewWidth), " x ", Integer.toString(contentViewHeight));
                // Now that measured is true, refresh replaces the dummy view with the tile view.
                refresh();
            }
            // This is forwarded on every focus change, whether or not a measurement happened.
            activityState.handleOnWindowFocusChanged(hasFocus);
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onWindowFocusChanged failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Android API specific for the restoration of the component associated non configuration instance. Returned value it is kept
     * during runtime changes.
     *
     * @return MAFActivity state non configuration instance that is kept during runtime changes.
     *
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    public Object onRetainNonConfigurationInstance() {
        // Android keeps this object across a configuration change. The new instance reads it back
        // with getLastNonConfigurationInstance.
        return activityState;
    }

    /**
     * Forward onDestroy event to {@link MAFActivityState} instance.
     */
    @Override
    protected void onDestroy() {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.onDestroy()'");
        try {
            super.onDestroy();
            activityState.handleOnDestroy();
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onDestroy failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }


    /**
     * Refresh the ui. Set the tile's ui as the activity's content view and adjust the title of the activity to the tile's title.<br/>
     */
    private void refresh() {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.refresh()'");
        try {
            // No content view is set once the activity is finishing.
            if(isFinishing()) {
                return;
            }
            // Until the first measurement, the tile view is not requested. A TextView that matches
            // the parent fills the content area so its real size can be read.
            if(measured) {
                logger.log(Log.DEBUG, _MAF_LOGGER_TAG,"Setting content view");
                //the style guide defines the "formal" width and height of the screen using DP. By calculating the difference between DP and pixels there will be
                // used available screen size.
                View contentView = tile.getView(false,
                                                                ((int) (getResources().getConfiguration().screenWidthDp * getResources().getDisplayMetrics().density)) - screenWidthDelta,
                                                                ((int) (getResources().getConfiguration().screenHeightDp * getResources().getDisplayMetrics().density)) - screenHeightDelta);

                setContentView(contentView);
            } else {
                logger.log(Log.DEBUG, _MAF_LOGGER_TAG,"Measuring screen available screen size");
                TextView t = new TextView(this);
                t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                t.setId(DUMMYVIEW_ID);
                // the measuring-"purpose" content view
                setContentView(t);
            }
            String title = tile.getTitle();
            if(title != null) {
                setTitle(title);
            }
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Inflates the menu items when the menu option is selected based on the menu items returned by this associated
     * tile.
     * By default the text and the icon are added to menu item.
     *
     * @param menu
     *            A menu object.
     *
     * @return true if the options menu should be displayed; otherwise, return false to suppress display.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.onPrepareOptionsMenu(menu)'");
        try {
            // Android calls this before every display of the menu, so old items would pile up
            // without the clear.
            menu.clear();
            // The list is kept so onOptionsItemSelected can pass the same descriptors to the tile.
            preparedMenuItems = tile.getMenuItems();
            int i = 0;
            logger.log(Log.DEBUG, _MAF_LOGGER_TAG,"Prepearing ", Integer.toString(preparedMenuItems.size()), " options menu item");
            for (MAFMenuItemDescriptor menuItemDescritor : preparedMenuItems) {
                // Item ids are positions in preparedMenuItems: 0 for the first descriptor, 1 for
                // the second, and so on.
                MenuItem m = menu.add(menuItemDescritor.getGroupId(), i++, menuItemDescritor.getOrder(), menuItemDescritor.getTitle());
                Drawable icon = menuItemDescritor.getIcon();
                if (icon != null) {
                    m.setIcon(icon);
                    m.setTitle(menuItemDescritor.getTitle());
                }
            }
            MAFUIFactory.getInstance().customizeOptionMenu(this, getResources());
            // A tile with no menu items gets no menu.
            return (i != 0);
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onPrepareOptionsMenu failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
        // Only reached after an exception, which suppresses the menu.
        return false;
    }

    /**
     * This method is invoked when the users selects a menu item.
     * The selection is forwarded to the MAFTile's selectedMenuItem implementation together with the prepared menu items.
     *
     * @param menuItem
     *            The selected menu item.
     *
     * @return true if processing of the selected menu item is performed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,"'MAFTileActivity.onOptionsItemSelected(menuItem)'");
        try {
            logger.log(Log.DEBUG, _MAF_LOGGER_TAG,"Options menu item with id '", Integer.toString(menuItem.getItemId()), "' has beens selected");
            return tile.selectedMenuItem(menuItem, preparedMenuItems);
        } catch(Exception e) {
            logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 20L, "Method onOptionsItemSelected failed due to unhandled exception");
            notifyErrorListener(e);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
        // Only reached after an exception, which reports the item as not handled.
        return false;
    }

    /**
     * Get {@link MAFActivityState} instance associated with this activity
     * @return {@link MAFActivityState} instance associated with this activity
     */
    protected final MAFActivityState getActivityState() {
        return activityState;
    }

    /**
     * Get {@link MAFTile} instance associated with this activity
     * @return {@link MAFTile} instance associated with this activity
     */
    protected final MAFTile getTile() {
        return tile;
    }

    /**
     * Notify {@link MAFApplicationErrorListener} instance about the error
     *
     * @param e the exception, wrapped into a MAFException if necessary
     *
     */
    private void notifyErrorListener(Exception e) {
        // With no listener, errors are only logged.
        if(errorListener==null) {
            return;
        }
        MAFException mafException;
        if(e instanceof MAFException) {
            mafException = (MAFException)e;
        } else {
            // Other exceptions are wrapped, so the listener always receives a MAFException.
            mafException = new MAFException(e);
        }
        errorListener.onError(mafException);
    }
}
