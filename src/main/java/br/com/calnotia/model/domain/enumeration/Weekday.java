/*
 * Days of the week beginning at Sunday, which has ordinal zero.
 */
package br.com.calnotia.model.domain.enumeration;

/**
 * Dias da semana.
 */
public enum Weekday {
	Sunday,
	Monday,
	Tuesday,
	Wednesday,
	Thursday,
	Friday,
	Saturday;

}
