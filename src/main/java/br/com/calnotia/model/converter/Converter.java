/*
 * Contract for turning an object or a list into text and back, given the target class when
 * reading; every method may throw.
 */
package br.com.calnotia.model.converter;

import java.util.List;

public interface Converter {
	public abstract String fromObject(Object from) throws Exception;
	public abstract String fromObjectList(List<? extends Object> from) throws Exception;
	public abstract Object toObject(String s, Class to) throws Exception;;
	public abstract List<? extends Object> toObjectList(String s, Class to) throws Exception;
}
