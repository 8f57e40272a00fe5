package com.sap.maf.uicontrols.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.adapter.MAFArrayAdapter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class MAFDefaultActionBar.
 * 
 */
public class MAFDefaultActionBar extends MAFGenericActionBar {

	/** The ctx. */
	private Context ctx = null;

	/** The menu res id. */
	private int menuResId = -1;

	/** The Constant TAG. */
	private static final String TAG = "MAFDefaultActionBar";

	/**
	 * Instantiates a new mAF default action bar.
	 * 
	 * @param context
	 *            the context
	 * @param flavor
	 *            the flavor
	 * @param icon
	 *            the icon
	 * @param desc
	 *            the desc
	 * @param actionClass
	 *            the action class
	 * @param menuId
	 *            the menu id
	 */
	protected MAFDefaultActionBar(Context context, String flavor, Bitmap icon,
			String desc, Class<?> actionClass, int menuId) {
		super(context, flavor, icon, desc, actionClass, true);
		// ctx and menuResId must be set before addOverFlowMenu runs. It reads menuResId, and the
		// overflow item it builds copies ctx into its own context field.
		this.ctx = context;
		this.menuResId = menuId;
		addOverFlowMenu(context);
	}

	/**
	 * Adds the over flow menu.
	 * 
	 * @param context
	 *            the context
	 */
	private void addOverFlowMenu(Context context) {
		// Below SDK 11 this stays true, so older devices are treated as having a hardware menu key
		// and get no overflow item.
		Boolean hasMenuKey = true;

		if (Build.VERSION.SDK_INT >= 11) {
			hasMenuKey = false;
			// Starting with 3.x (SDK 11) and above devices without
			// a permanent menu are allowed, check for those devices
			Method mKeyChecker = null;
			try {
				// The method is looked up by reflection rather than called directly, so the class
				// does not link against hasPermanentMenuKey. If the lookup fails, mKeyChecker
				// stays null and hasMenuKey stays false.
				mKeyChecker = ViewConfiguration.class.getMethod(
						"hasPermanentMenuKey", (Class[]) null);

			} catch (SecurityException e) {
				MAFLogger.d(TAG, "Exception occured in addOverFlowMenu() ", e);
			} catch (NoSuchMethodException e) {
				MAFLogger.d(TAG, "Exception occured in addOverFlowMenu() ", e);
			}

			if (mKeyChecker != null) {
				try {
					// Any failure in the call is only logged and leaves hasMenuKey false. The
					// overflow item is therefore added whenever the device cannot be shown to have
					// a menu key.
					hasMenuKey = (Boolean) mKeyChecker.invoke(
							ViewConfiguration.get(context), (Object[]) null);

				} catch (IllegalArgumentException e) {
					MAFLogger
							.d(TAG, "Exception occured in addOverFlowMenu() ", e);
				} catch (IllegalAccessException e) {
					MAFLogger
							.d(TAG, "Exception occured in addOverFlowMenu() ", e);
				} catch (InvocationTargetException e) {
					MAFLogger
							.d(TAG, "Exception occured in addOverFlowMenu() ", e);
				}
			}
		}

		// The item is added only when there is no menu key and a menu resource was resolved. A
		// menuResId of -1 or 0 means no menu was given or found.
		if (!hasMenuKey && menuResId > 0) {
			int imgId, id;
			// add a new menu action item to the right
			imgId = ResourceIdResolver.getResourceId(context,
					ResourceIdResolver.ResourceGroupEnum.drawable,
					"ic_action_overflow");
			id = ResourceIdResolver.getResourceId(context,
					ResourceIdResolver.ResourceGroupEnum.string,
					"overflow_menu");
			// The -1 goes where MAFActionBarItem takes its image argument. The icon and
			// description come from the resource ids resolved above.
			MenuActionBarItem menuABI = new MenuActionBarItem(11111, imgId, -1,
					id);
			addAction(menuABI);
		}
	}

	/*
	 * Returns a new MAFDefaultActionBar given a context and attributeset.
	 */
	/**
	 * Instantiates a new mAF default action bar.
	 * 
	 * @param context
	 *            the context
	 * @param attr
	 *            the attr
	 */
	protected MAFDefaultActionBar(Context context, AttributeSet attr) {
		super(context, attr, true);

		// ctx is assigned before the menu lookup so that the overflow item created in
		// addOverFlowMenu takes this context.
		this.ctx = context;

		// Find and retrieve the Menu's resource id from within the application
		// context.
		String menuStr = attr.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", "menu");
		// Only a resource reference is accepted. It must start with "@", have a slash after the
		// first character and at least one character after the slash. For "@menu/main" the slash
		// is at 5 and "main" is looked up in the menu group; the part before the slash is never
		// checked. Any other value leaves menuResId at -1.
		if (menuStr != null && menuStr.startsWith("@")) {
			int slash = menuStr.indexOf("/");
			if (slash > 0 && menuStr.length() > slash + 1) {
				String resourceName = menuStr.substring(slash + 1);
				menuResId = ResourceIdResolver.getResourceId(context,
						ResourceIdResolver.ResourceGroupEnum.menu, resourceName);
			}
		}

		// Without a resolved menu, no overflow item is added at all.
		if (menuResId > 0) {
			addOverFlowMenu(context);
		}
	}

	/* Enables or disables focus and click handling together with navigation */
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.maf.uicontrols.view.MAFGenericActionBar#allowNavigation(boolean
	 * )
	 */
	@Override
	protected void allowNavigation(boolean allowNavigation) {
		// Focus, touch focus and click handling all follow the same flag, and they are set before
		// the superclass applies its own navigation handling.
		setFocusable(allowNavigation);
		setFocusableInTouchMode(allowNavigation);
		setClickable(allowNavigation);
		super.allowNavigation(allowNavigation);
	}

	/**
	 * Setup a default action for navigation to a given View.OnClickListener.
	 * 
	 * @param action
	 *            the action
	 */
	@Override
	public void addNavigationAction(View.OnClickListener action) {
		super.addNavigationAction(action);
	}

	/**
	 * The Class MenuActionBarItem.
	 */
	private class MenuActionBarItem extends MAFActionBarItem {

		/** The activity. */
		private Activity activity = null;

		/** The context. */
		private Context context = ctx;

		/**
		 * Instantiates a new menu action bar item.
		 * 
		 * @param id
		 *            the id
		 * @param iconId
		 *            the icon id
		 * @param image
		 *            the text id
		 * @param desc
		 *            the description id
		 */
		public MenuActionBarItem(int id, int iconId, int image, int desc) {
			// context was already filled from ctx when the field initializer ran. Both
			// constructors assign ctx before this item is created, so it holds the bar's context.
			super(id, iconId, image, desc);

		}

		/** Display Menu in a ListView. */
		@Override
		public void performAction() {
			// A fresh menu is inflated on each tap, so the list always reflects the menu resource
			// and nothing from an earlier tap carries over.
			Menu aMenu = new MyMenu();

			// Inflating and dispatching need an Activity. With any other context the tap only logs
			// an error and no list is shown.
			if (context instanceof Activity)
			{
				activity = (Activity) context;
				MenuInflater inflater = activity.getMenuInflater();
				inflater.inflate(menuResId, aMenu);
				// titles is filled in menu order, so a list position equals the index into aMenu
				// that the click handler uses.
				List<String> titles = new ArrayList<String>();
				int mSize = aMenu.size();
				for (int i = 0; i < mSize; i++) {
					String title = aMenu.getItem(i).getTitle().toString();
					titles.add(title);
				}
				final MAFDialog listDialog = new MAFDialog(context);
				MAFListView listView = new MAFListView(context);
				listDialog.setContentView(listView);
				// An empty layout replaces the header and the separator is hidden, so the dialog
				// shows only the list.
				listDialog.setTitle(new LinearLayout(ctx));
				listDialog.setSeparatorVisibility(View.GONE);
				listDialog.show();
				MAFArrayAdapter<String> adapter = new MAFArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, titles);
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The dialog is dismissed before the item is passed on. The activity
						// receives a MyMenuItem with feature id Menu.NONE, so it can read the item
						// id, group, order and title, but getIntent and getSubMenu return null.
						MenuItem clicked = aMenu.getItem(position);
						listDialog.dismiss();
						activity.onMenuItemSelected(Menu.NONE, clicked);
									}
					});
			}
			else	
				MAFLogger.e(TAG, "Context isn't an Activity!");	
			
		}
	} // END MenuActionBarItem

	/**
	 * The Class MyMenuItem.
	 */
	private static class MyMenuItem implements MenuItem {

		/** The group id. */
		private int groupId;

		/** The item id. */
		private int itemId;

		/** The order. */
		private int order;

		/** The title. */
		private CharSequence title;

		/** The icon. */
		private Drawable icon;

		/** The checkable. */
		private boolean checkable;

		/** The checked. */
		private boolean checked;

		/** The visible. */
		private boolean visible;

		/** The enabled. */
		private boolean enabled;

		/**
		 * Instantiates a new my menu item.
		 * 
		 * @param groupId
		 *            the group id
		 * @param itemId
		 *            the item id
		 * @param order
		 *            the order
		 * @param title
		 *            the title
		 */
		public MyMenuItem(int groupId, int itemId, int order, CharSequence title) {
			// This item keeps only ids, order, title, icon drawable and flags. The resource-id
			// setters store nothing, and visible and enabled read false until their setters run.
			super();
			this.groupId = groupId;
			this.itemId = itemId;
			this.order = order;
			this.title = title;
		}

		/**
		 * The onClick listener called when an item is touched.
		 * 
		 */
		private OnMenuItemClickListener onClickListener;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getItemId()
		 */
		@Override
		public int getItemId() {
			return itemId;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getGroupId()
		 */
		@Override
		public int getGroupId() {
			return groupId;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getOrder()
		 */
		@Override
		public int getOrder() {
			return order;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setTitle(java.lang.CharSequence)
		 */
		@Override
		public MenuItem setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setTitle(int)
		 */
		@Override
		public MenuItem setTitle(int title) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getTitle()
		 */
		@Override
		public CharSequence getTitle() {
			return title;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setTitleCondensed(java.lang.CharSequence)
		 */
		@Override
		public MenuItem setTitleCondensed(CharSequence title) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getTitleCondensed()
		 */
		@Override
		public CharSequence getTitleCondensed() {
			// The condensed title is always the full title, because setTitleCondensed stores
			// nothing.
			return title;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.MenuItem#setIcon(android.graphics.drawable.Drawable)
		 */
		@Override
		public MenuItem setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setIcon(int)
		 */
		@Override
		public MenuItem setIcon(int iconRes) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getIcon()
		 */
		@Override
		public Drawable getIcon() {
			return icon;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setIntent(android.content.Intent)
		 */
		@Override
		public MenuItem setIntent(Intent intent) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getIntent()
		 */
		@Override
		public Intent getIntent() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setShortcut(char, char)
		 */
		@Override
		public MenuItem setShortcut(char numericChar, char alphaChar) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setNumericShortcut(char)
		 */
		@Override
		public MenuItem setNumericShortcut(char numericChar) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getNumericShortcut()
		 */
		@Override
		public char getNumericShortcut() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setAlphabeticShortcut(char)
		 */
		@Override
		public MenuItem setAlphabeticShortcut(char alphaChar) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getAlphabeticShortcut()
		 */
		@Override
		public char getAlphabeticShortcut() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setCheckable(boolean)
		 */
		@Override
		public MenuItem setCheckable(boolean checkable) {
			this.checkable = checkable;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#isCheckable()
		 */
		@Override
		public boolean isCheckable() {
			return checkable;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setChecked(boolean)
		 */
		@Override
		public MenuItem setChecked(boolean checked) {
			this.checked = checked;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#isChecked()
		 */
		@Override
		public boolean isChecked() {
			return checked;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setVisible(boolean)
		 */
		@Override
		public MenuItem setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#isVisible()
		 */
		@Override
		public boolean isVisible() {
			return visible;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setEnabled(boolean)
		 */
		@Override
		public MenuItem setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#isEnabled()
		 */
		@Override
		public boolean isEnabled() {
			return enabled;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#hasSubMenu()
		 */
		@Override
		public boolean hasSubMenu() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getSubMenu()
		 */
		@Override
		public SubMenu getSubMenu() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.MenuItem#setOnMenuItemClickListener(android.view.MenuItem
		 * .OnMenuItemClickListener)
		 */
		@Override
		public MenuItem setOnMenuItemClickListener(
				android.view.MenuItem.OnMenuItemClickListener menuItemClickListener) {
			this.onClickListener = menuItemClickListener;
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getMenuInfo()
		 */
		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#collapseActionView()
		 */
		public boolean collapseActionView() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#expandActionView()
		 */
		@SuppressWarnings("static-access")
		public boolean expandActionView() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getActionProvider()
		 */
		@SuppressWarnings("static-access")
		public ActionProvider getActionProvider() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#getActionView()
		 */
		@SuppressWarnings("static-access")
		public View getActionView() {
			return null;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#isActionViewExpanded()
		 */
		@SuppressWarnings("static-access")
		public boolean isActionViewExpanded() {
			return false;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.MenuItem#setActionProvider(android.view.ActionProvider
		 * )
		 */
		@SuppressWarnings("static-access")
		@Override
		public MenuItem setActionProvider(ActionProvider arg0) {
			return null;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setActionView(android.view.View)
		 */
		@Override
		public MenuItem setActionView(View arg0) {
			return null;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setActionView(int)
		 */
		@SuppressWarnings("static-access")
		@Override
		public MenuItem setActionView(int actionView) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.MenuItem#setOnActionExpandListener(android.view.MenuItem
		 * .OnActionExpandListener)
		 */
		@SuppressWarnings("static-access")
		@Override
		public MenuItem setOnActionExpandListener(
				android.view.MenuItem.OnActionExpandListener listener) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setShowAsAction(int)
		 */
		@Override
		public void setShowAsAction(int actionEnum) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.MenuItem#setShowAsActionFlags(int)
		 */
		@SuppressWarnings("static-access")
		@Override
		public MenuItem setShowAsActionFlags(int actionEnum) {
			return null;
		}

	}

	/**
	 * The Class MyMenu.
	 */
	private static class MyMenu implements Menu {

		/**
		 * The items.
		 */
		private List<MenuItem> items = new ArrayList<MenuItem>();

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#add(java.lang.CharSequence)
		 */
		@Override
		public MenuItem add(CharSequence title) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#add(int)
		 */
		@Override
		public MenuItem add(int titleRes) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#add(int, int, int, java.lang.CharSequence)
		 */
		@Override
		public MenuItem add(int groupId, int itemId, int order,
				CharSequence title) {
			// Only this overload records an item; the other add and addSubMenu methods return null
			// and store nothing. Items keep insertion order; the order argument is stored on the
			// item but never used for sorting.
			MenuItem item = new MyMenuItem(groupId, itemId, order, title);
			items.add(item);
			return item;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#add(int, int, int, int)
		 */
		@Override
		public MenuItem add(int groupId, int itemId, int order, int titleRes) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#addSubMenu(java.lang.CharSequence)
		 */
		@Override
		public SubMenu addSubMenu(CharSequence title) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#addSubMenu(int)
		 */
		@Override
		public SubMenu addSubMenu(int titleRes) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#addSubMenu(int, int, int,
		 * java.lang.CharSequence)
		 */
		@Override
		public SubMenu addSubMenu(int groupId, int itemId, int order,
				CharSequence title) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#addSubMenu(int, int, int, int)
		 */
		@Override
		public SubMenu addSubMenu(int groupId, int itemId, int order,
				int titleRes) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#addIntentOptions(int, int, int,
		 * android.content.ComponentName, android.content.Intent[],
		 * android.content.Intent, int, android.view.MenuItem[])
		 */
		@Override
		public int addIntentOptions(int groupId, int itemId, int order,
				ComponentName caller, Intent[] specifics, Intent intent,
				int flags, MenuItem[] outSpecificItems) {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#removeItem(int)
		 */
		@Override
		public void removeItem(int id) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#removeGroup(int)
		 */
		@Override
		public void removeGroup(int groupId) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#clear()
		 */
		@Override
		public void clear() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#setGroupCheckable(int, boolean, boolean)
		 */
		@Override
		public void setGroupCheckable(int group, boolean checkable,
				boolean exclusive) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#setGroupVisible(int, boolean)
		 */
		@Override
		public void setGroupVisible(int group, boolean visible) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#setGroupEnabled(int, boolean)
		 */
		@Override
		public void setGroupEnabled(int group, boolean enabled) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#hasVisibleItems()
		 */
		@Override
		public boolean hasVisibleItems() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#findItem(int)
		 */
		@Override
		public MenuItem findItem(int id) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#size()
		 */
		public int size() {
			return items.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.Menu#getItem(int)
		 */
		@Override
		public MenuItem getItem(int index) {
			// index must lie in 0 to size()-1, otherwise the list throws
			// IndexOutOfBoundsException.
			return items.get(index);
		}

		@Override
		public void close() {
			
		}

		@Override
		public boolean performShortcut(int arg0, KeyEvent arg1, int arg2) {
			return false;
		}

		@Override
		public boolean isShortcutKey(int arg0, KeyEvent arg1) {
			return false;
		}

		@Override
		public boolean performIdentifierAction(int arg0, int arg1) {
			return false;
		}

		@Override
		public void setQwertyMode(boolean arg0) {
			
		} 

	}
}
