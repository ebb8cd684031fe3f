/*
 * Describes one service entry. Simple XML fills the annotated fields, reading code from an
 * attribute and the image markup from a gifUrl element. The remaining fields, including an
 * extra-field map, a list of strings and two image strings, change only through their setters.
 * getUrlImgWithBase is the only member with logic, building an address from the stored image
 * markup.
 */
package it.cytazo.ipetrolifera.net.model;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Service implements Serializable {

	private static final long serialVersionUID = 1L;



	@Element(required = false)
	private String type;

	/**
	 * An attribute with no required flag, so an element without code fails to parse, unlike the
	 * optional child elements.
	 */
	@Attribute
	private String code;

	@Element(required = false)
	private String name;
		
	@Element(required = false)
	private String description;
	
	@Element(required = false)
	private String internalCode;

	/**
	 * Not annotated, so Simple never fills it; the map is whatever setExtraFields was given, and
	 * null until then.
	 */
	private HashMap<String, GenericImageDatasourceResponse.Item.ExtraField> extraFields;

	/**
	 * Holds the gifUrl element's content, which getUrlImgWithBase searches through Utils.
	 */
	@Element(name="gifUrl", required = false)
	private String urlImg;

	@Element(required = false)
	private String url;

	/**
	 * This and the following unannotated fields are ignored by the XML mapping and change only
	 * through their setters.
	 */
	private String descriptionDetail;


	private String link;

	/**
	 * Kept as text and never parsed as a number here.
	 */
	@Element(required = false)
	private String displayOrder;

	private String group;
	
	private String idForWebView;
	
	/**
	 * Its accessors are isDetail and setDetail, and it defaults to false.
	 */
	private boolean isDetail;
	
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getInternalCode() {
		return internalCode;
	}

	/**
	 * Passes urlImg with the names img and src to Utils.getHtmlAttribute and prepends
	 * Constants.IPPREMIA_URL to what comes back; if the helper returns /a.gif, the result is that
	 * base followed by /a.gif.
	 */
	public String getUrlImgWithBase() {
		return Constants.IPPREMIA_URL + Utils.getHtmlAttribute(urlImg, "img", "src");
	}
	
	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}

	public String getDescriptionDetail() {
		return descriptionDetail;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInternalCode(String internalCode) {
		this.internalCode = internalCode;
	}

	public void setUrlImg(String urlImg) {
		this.urlImg = urlImg;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setDescriptionDetail(String descriptionDetail) {
		this.descriptionDetail = descriptionDetail;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setExtraFields(HashMap<String, GenericImageDatasourceResponse.Item.ExtraField> extraFields) {
		this.extraFields = extraFields;
	}

	public HashMap<String, GenericImageDatasourceResponse.Item.ExtraField> getExtraFields() {
		return extraFields;
	}

	public String getIdForWebView() {
		return idForWebView;
	}

	public void setIdForWebView(String idForWebView) {
		this.idForWebView = idForWebView;
	}

	public boolean isDetail() {
		return isDetail;
	}

	public void setDetail(boolean detail) {
		isDetail = detail;
	}

	// è una lista di PV
	private List<String> pvCompetenza;
	/**
	 * Plain fields outside the XML mapping, set and read only through their accessors.
	 */
	private String imgPV;
	private String imgANDROID;

	public List<String> getPvCompetenza() {
		return pvCompetenza;
	}

	public void setPvCompetenza(List<String> pvCompetenza) {
		this.pvCompetenza = pvCompetenza;
	}

	public String getImgPV() {
		return imgPV;
	}

	public void setImgPV(String imgPV) {
		this.imgPV = imgPV;
	}

	public String getImgANDROID() {
		return imgANDROID;
	}

	public void setImgANDROID(String imgANDROID) {
		this.imgANDROID = imgANDROID;
	}


}
