/*
 * Declares an empty class with no fields or methods.
 */
package br.com.calnotia.model.domain;

public class Scholarity {

}
