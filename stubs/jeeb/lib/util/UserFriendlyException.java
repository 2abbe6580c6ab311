// Stand-in for the jeeb utility library (a short working replacement): an exception with a message for the user.
package jeeb.lib.util;

/**
 * An exception carrying a technical message (getMessage) and a message meant for the user.
 */
public class UserFriendlyException extends Exception {

	private String userMessage;

	public UserFriendlyException (String message, String userMessage) {
		super (message);
		this.userMessage = userMessage;
	}

	public UserFriendlyException (String message, String userMessage, Throwable cause) {
		super (message, cause);
		this.userMessage = userMessage;
	}

	public String getUserMessage () {return userMessage;}

}
