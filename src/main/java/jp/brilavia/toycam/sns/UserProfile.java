package jp.brilavia.toycam.sns;

/**
 * The signed-in user as a service reports it.
 */
public interface UserProfile {
	/**
	 * The service's own identifier for the user.
	 */
	String getId();
}
