package com.facebook;

/**
 * Stand-in for Facebook's sign-in service: the states of a session.
 */
public enum SessionState {
	/**
	 * Facebook's has more states.
	 */
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED
}
