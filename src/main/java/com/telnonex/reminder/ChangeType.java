/*
 * Kinds of change: none, new, updated, or deleted.
 */
package com.telnonex.reminder;

public enum ChangeType {
	NO_CHANGE,
	NEW,
	UPDATE,
	DELETE
}
