/*
 * Gson adapter that writes a Date as text in the pattern ddMMyyyy-HHmmss and reads the same
 * pattern back. The pattern is a two-digit day and month, a four-digit year, a hyphen, then
 * 24-hour time, so milliseconds are not kept.
 */
package br.com.calnotia.model.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String date = json.getAsString();
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy-HHmmss");
		Date returnDate=null;
		try {
			// Text that does not match the pattern lands in the empty catch, so the result is null
			// instead of an error.
			returnDate = format.parse(date);
		} catch (ParseException e) {
		}
		return returnDate;
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy-HHmmss");
		String dateFormatAsString = formatter.format(src);
		return new JsonPrimitive(dateFormatAsString);
	}
}
