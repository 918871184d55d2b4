/*
 * Interface for reading the user id and setting the logged-in flag.
 */
package jp.melvoza.amebasp.common.session;

public interface SessionHolder {

	public Long getUserId();
	
	public void setLoggedIn(boolean userId);
	
}
