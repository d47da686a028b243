/*
 * Holds the string constants for localized text. `locales` lists the one locale tag. `keys` lists
 * the message keys, and each key's value equals its own name, so the constant can be passed
 * straight to a lookup and still reads plainly in a resource table. The nested classes are inner
 * classes, but their static final String constants are reached without an instance, as in
 * L10nConstants.keys.BUTTON_BUY.
 */
package jalletec;

public class L10nConstants {
	public class locales {
		public static final String EN_US = "en-US";
	}

	public class keys {
		public static final String TEXT_FORM_TITLE = "TEXT_FORM_TITLE";

		public static final String BUTTON_BUY = "BUTTON_BUY";
		public static final String BUTTON_GO_TO_TRIAL = "BUTTON_GO_TO_TRIAL";
		public static final String BUTTON_QUIT = "BUTTON_QUIT";

		public static final String TEXT_TRIAL_EXPIRED = "TEXT_TRIAL_EXPIRED";
		public static final String TEXT_TRIAL_EXPIRED_WITH_PRICE = "TEXT_TRIAL_EXPIRED_WITH_PRICE";
		
		public static final String TEXT_TIME_UNIT_MINUTE_SINGLE = "TEXT_TIME_UNIT_MINUTE_SINGLE";
		public static final String TEXT_TIME_UNIT_MINUTE_MULTI = "TEXT_TIME_UNIT_MINUTE_MULTI";
		
		public static final String TEXT_TIME_UNIT_SECOND_SINGLE = "TEXT_TIME_UNIT_SECOND_SINGLE";
		public static final String TEXT_TIME_UNIT_SECOND_MULTI = "TEXT_TIME_UNIT_SECOND_MULTI";
		
		public static final String TEXT_MULTIPLE_TRIES_LEFT = "TEXT_MULTIPLE_TRIES_LEFT";
		public static final String TEXT_SINGLE_TRY_LEFT = "TEXT_SINGLE_TRY_LEFT";
		
		public static final String TEXT_TRIAL_BEGINNING = "TEXT_TRIAL_BEGINNING";
		public static final String SEPARATOR_TIME_OR_TRY = "SEPARATOR_TIME_OR_TRY";
		public static final String TEXT_TRIAL_BUY_PRICE = "TEXT_TRIAL_BUY_PRICE";
	}
}
