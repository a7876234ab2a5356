/*
 * Reflection-based converter between plain objects and org.json text. fromObject reads each
 * declared field through its public getter and nests the values under the class's simple name.
 * toObject builds an instance with the no-argument constructor and calls the matching setters from
 * top-level JSON keys. Every value bound for a setter passes through convertFieldType, which only
 * produces Long, Date or String.
 */
package br.com.calnotia.model.converter;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class JSONConverter implements Converter {

	@Override
	public String fromObject(Object from) throws Exception {
		JSONObject pai= new JSONObject();
		JSONObject filho= new JSONObject();
		
		// Only fields declared on the runtime class are read, not inherited ones. Each field needs
		// a public get method named from its capitalized name, or getMethod throws; the output
		// looks like {"Athlete":{"id":...}}.
		Field[] fields = from.getClass().getDeclaredFields();
		for(Field attr : fields){
			String cap = attr.getName().substring(0, 1).toUpperCase();	
			cap+=attr.getName().substring(1, attr.getName().length());
            Method get = from.getClass().getMethod("get"+cap);
    		
            Object value = get.invoke(from);
    	    filho.put(attr.getName(), value);
		}
		
		pai.put(from.getClass().getSimpleName(), filho);
		
		return pai.toString();
	}
	
	@Override
	public Object toObject(String s, Class classe) throws Exception {
		Field[] fields = classe.getDeclaredFields();
		Object instancia = classe.newInstance();
		JSONObject json = new JSONObject(s);
		for(Field attr : fields)
		            if(!json.isNull(attr.getName())){
		        		String cap = attr.getName().substring(0, 1).toUpperCase();	
		    			cap+=attr.getName().substring(1, attr.getName().length());
		                Method set = classe.getMethod("set"+cap,attr.getType());
		                set.invoke(instancia,convertFieldType(json.getString(attr.getName()), attr.getType()));
		            }
		return instancia;
	}

	/**
	 * Metodo para tratar a conversão dos campos
	 * @param json valor do campo como texto
	 * @param fieldType tipo do campo
	 * @return valor convertido, ou null para tipos não tratados
	 * @throws Exception
	 */
	private Object convertFieldType(String json,Class fieldType) throws Exception{
		Object objSuport = json;
        if(fieldType == Long.class)
        	objSuport=Long.valueOf(objSuport.toString());
        else if(fieldType == Date.class){
			// This pattern uses slashes, a space and colons, unlike the ddMMyyyy-HHmmss pattern of
			// DateTypeAdapter.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			objSuport = sdf.parse(objSuport.toString());
        }
        else if(fieldType != String.class){
        	objSuport=null;
        }
		return objSuport;
	}

	@Override
	public String fromObjectList(List<? extends Object> from) throws Exception {
		return null;
	}

	@Override
	public List<? extends Object> toObjectList(String s, Class to) throws Exception {
		return null;
	}

}
