package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Common base of the XML replies. Both elements are optional, so a reply made only of its data
 * element parses too.
 */
@Root(strict = false)
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String code;

	@Element(required = false)
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
