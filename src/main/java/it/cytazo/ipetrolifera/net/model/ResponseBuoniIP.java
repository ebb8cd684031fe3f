/*
 * Maps an XML reply onto a Status subclass whose optional data element holds a checkCredit block
 * with a remaining credit and an expiry date, both kept as raw strings.
 */
package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ResponseBuoniIP extends Status implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Optional, so if the data element is absent the field stays null and readers must check
	 * getData before going further.
	 */
	@Element(name = "data", required=false)
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	@Root(strict = false)
	public static class Data {

		@Element(name = "checkCredit")
		private CheckCredit checkCredit;

		public CheckCredit getCheckCredit() {
			return checkCredit;
		}

		public void setCheckCredit(CheckCredit checkCredit) {
			this.checkCredit = checkCredit;
		}
	}
	
	@Root(strict = false)
	public static class CheckCredit {

		/**
		 * Both elements are required by Simple's default, so a checkCredit missing either one
		 * fails to parse; strict=false only lets unknown extra elements through.
		 */
		@Element(name = "remainingCredit")
		private String remainingCredit;
		
		@Element(name = "expiryDate")
		private String expiryDate;


		public String getRemainingCredit() {
			return remainingCredit;
		}

		public void setRemainingCredit(String remainingCredit) {
			this.remainingCredit = remainingCredit;
		}

		public String getExpiryDate() {
			return expiryDate;
		}

		public void setExpiryDate(String expiryDate) {
			this.expiryDate = expiryDate;
		}
	}
}
