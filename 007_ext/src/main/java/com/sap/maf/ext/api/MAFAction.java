package com.sap.maf.ext.api;

import java.util.List;

/**
 * Represents a MAF action which holds information about a specific user interface action and is part of the whole page flow.
 * You can gain access to the action's unique identifier and parameters using the methods provided by this interface.
 */
public interface MAFAction {

	/**
	 * Return the unique identifier of this action, as defined in the related parent activity.
	 * 
	 * @return The identifier of this action
	 */
	public String getId();

	/**
	 * Return a list of the parameters of this action, as defined in the related parent activity.
	 * <p/>
	 * Please note that due to localization and other external constraints the order of the parameters in the action as defined
	 * in the related parent activity might differ from the order in which they are returned here.
	 * 
	 * @return A list of the parameters of this action
	 */
	public List<MAFParameter> getParameters();

	/**
	 * Get the specific parameter of this action with a given name.
	 * <p/>
	 * Please note that if more than one parameters with the same name exist then only the first one found will be returned
	 * during the lookup operation.
	 * 
	 * @param parameterName
	 *            The name of the parameter to lookup
	 * @return The parameter with the given name, or {@code null} if no parameter with that name is found
	 */
	public MAFParameter getParameter(String parameterName);

	/**
	 * Helper class for frequent operations with {@link MAFAction}s.
	 */
	public static class Util {

		/**
		 * Get the MAF action with a given ID from a list of MAF actions.
		 * <p/>
		 * Please note that if more than one actions with the same ID exist then only the first one found will be returned during
		 * the lookup operation.
		 * 
		 * @param actions
		 *            The list of MAF actions where to look the action into
		 * @param actionId
		 *            The ID of the action to look for
		 * @return The action with the given ID, or {@code null} if no action with that ID is found
		 */
		public static MAFAction findActionById(List<MAFAction> actions, String actionId) {
			// A null list throws NullPointerException; an empty list returns null.
			for (MAFAction action : actions) {
				// equals is called on actionId, so a null actionId throws on the first element. An
				// action whose id is null simply never matches.
				if (actionId.equals(action.getId())) {
					return action;
				}
			}
			return null;
		}

		/**
		 * Private, so the helper is used only through its static method.
		 */
		private Util() {
		}
	}

}
