/*
 * Status of a notification, either PENDING or COMPLETED.
 */
package br.com.calnotia.model.domain.enumeration;

public enum NotificationStatus {
	PENDING,
	COMPLETED;

}
