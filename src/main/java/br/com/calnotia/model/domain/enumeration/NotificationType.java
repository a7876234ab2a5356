/*
 * Notification kinds: expiring evaluation, expiring training program, finished training day,
 * message.
 */
package br.com.calnotia.model.domain.enumeration;

public enum NotificationType {
	EXPIRATION_EVALUATION,
	EXPIRATION_PROGRAM_TRAIN,
	FINISH_DAY_TRAIN,
	MESSAGE;

}
