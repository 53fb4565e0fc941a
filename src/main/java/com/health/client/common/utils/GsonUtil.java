/*
 * Builds one shared Gson instance with custom adapters. A Date travels as its epoch-millisecond
 * long, and a byte[] travels as an unwrapped Base64 string. Each type gets a serializer and a
 * deserializer, so values survive a full round trip.
 */
package com.health.client.common.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {
	/**
	 * Cached result of createGson; null until the first call.
	 */
	private static Gson mGson = null;

	static public Gson createGson() {
		// Built on the first call; later calls return the same instance, so the adapters are
		// registered once.
		if (mGson == null) {
			GsonBuilder builder = new GsonBuilder();

			// Register an adapter to manage the date types as long values
			builder.registerTypeAdapter(Date.class,
					new UtilDateSerialization());
			// A serializer and a deserializer are registered separately for the same type, so both
			// directions are covered.
			builder.registerTypeAdapter(Date.class,
					new UtilDateDeserialization());
			builder.registerTypeAdapter(byte[].class,
					new UtilByteSerialization());
			builder.registerTypeAdapter(byte[].class,
					new UtilByteDeserialization());
			mGson = builder.create();
		}
		return mGson;
	}

	public static class UtilDateDeserialization implements
			JsonDeserializer<Date> {
		/** {@inheritDoc} */
		@Override
		public Date deserialize(JsonElement json, Type typeOfT,
								JsonDeserializationContext context) throws JsonParseException {

			// Reads the JSON number as milliseconds since the epoch, e.g. 0 gives the epoch start.
			return new Date(json.getAsLong());
		}
	}

	public static class UtilDateSerialization implements JsonSerializer<Date> {

		/** {@inheritDoc} */
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc,
									 JsonSerializationContext context) {
			return new JsonPrimitive(src.getTime());
		}
	}

	public static class UtilByteDeserialization implements
			JsonDeserializer<byte[]> {

		@Override
		public byte[] deserialize(JsonElement json, Type arg1,
								  JsonDeserializationContext arg2) throws JsonParseException {
			// NO_WRAP expects and produces Base64 with no line breaks, matching the serializer
			// below.
			return Base64.decode(json.getAsString(), Base64.NO_WRAP);

		}

	}

	public static class UtilByteSerialization implements
			JsonSerializer<byte[]> {

		@Override
		public JsonElement serialize(byte[] src, Type arg1,
									 JsonSerializationContext arg2) {
			return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));

		}

	}

}
