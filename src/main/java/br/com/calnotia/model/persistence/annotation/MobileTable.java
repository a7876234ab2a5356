/*
 * Attaches a required table name to a class, retained at runtime so reflection can read it.
 */
package br.com.calnotia.model.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MobileTable {
    public String name();
}
