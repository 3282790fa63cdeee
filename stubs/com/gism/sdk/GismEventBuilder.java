// Stand-in for the Gism attribution SDK (served by no registry): an event is its name and fields.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps an event as a fixed name plus its fields in the order they were set, and build returns
 * them as plain text.
 */
public class GismEventBuilder {
	private final String name;
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	private GismEventBuilder(String name) {
		this.name = name;
	}

	public static GismEventBuilder onRegisterEvent() {
		return new GismEventBuilder("register");
	}

	public static GismEventBuilder onPayEvent() {
		return new GismEventBuilder("pay");
	}

	public static GismEventBuilder onUpgradeEvent() {
		return new GismEventBuilder("upgrade");
	}

	public static GismEventBuilder onRoleEVent() {
		return new GismEventBuilder("role");
	}

	private GismEventBuilder with(String key, Object value) {
		fields.put(key, value);
		return this;
	}

	public GismEventBuilder registerType(String type) {
		return with("registerType", type);
	}

	public GismEventBuilder isRegisterSuccess(boolean success) {
		return with("isRegisterSuccess", success);
	}

	public GismEventBuilder payAmount(float amount) {
		return with("payAmount", amount);
	}

	public GismEventBuilder isPaySuccess(boolean success) {
		return with("isPaySuccess", success);
	}

	public GismEventBuilder level(int level) {
		return with("level", level);
	}

	public String build() {
		return name + " " + fields;
	}
}
