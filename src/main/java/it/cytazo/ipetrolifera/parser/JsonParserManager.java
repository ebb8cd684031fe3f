/*
 * Holds one process-wide Jackson ObjectMapper and uses it to turn JSON text or streams into typed
 * objects, and objects into JSON strings. The mapper is built in init on the first getInstance
 * call, so the instance methods work only through getInstance. Failures reported as IOException
 * end in a null result instead of an exception.
 */
package it.cytazo.ipetrolifera.parser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonParserManager {

	private static JsonParserManager __instance;

	/**
	 * Static and shared by every caller; it is created once in init.
	 */
	private static ObjectMapper mMapper;

	public static synchronized JsonParserManager getInstance() {
		if (__instance == null) {
			__instance = new JsonParserManager();
			// This runs inside the synchronized method, so the mapper is configured exactly once,
			// right after the first instance is created.
			init();
		}
		return __instance;
	}

	private static void init() {

		mMapper = new ObjectMapper();
		// Field names without quotes are accepted, JSON properties the target class lacks are
		// skipped instead of failing, and null fields are left out of serialized output.
		mMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		mMapper.configure(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	}

	public <T> T deserialize(String str, Class<T> mapTo) {
		T obj;
		try {
			// A parse error is logged and gives null, so callers must check the result.
			obj = mMapper.readValue(str, mapTo);
		} catch (IOException e) {
			obj = null;
			Log.d("test_", "e " + e.getMessage());
		}
		return obj;
	}

	public <T> T deserialize(InputStream str, Class<T> mapTo) {
		T obj;
		try {
			obj = mMapper.readValue(str, mapTo);
		} catch (IOException e) {
			obj = null;
			Log.d("test_", "e " + e.getMessage());
		}
		return obj;
	}

	public <T> String serialize(T obj) {
		String ret = null;
		try {
			// A write failure is ignored and null is returned.
			ret = mMapper.writeValueAsString(obj);
		} catch (IOException ex) {

		}
		return ret;
	}


}
