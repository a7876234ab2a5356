/*
 * Marker annotation with no members; only its presence carries meaning.
 */
package br.com.calnotia.model.persistence.annotation;

public @interface MobileManyToOne {

}
