/*
 * Extends a store with XML-mapped details such as address parts, days, time slots, pricings and
 * its services. normalize() swaps each service the store lists for the full entry of the same code
 * from the session's Services. It then normalizes the store's own Services, which drops the codes
 * the session lacks and orders the rest. It touches none of the other fields.
 */
package it.cytazo.ipetrolifera.net.model;

import it.cytazo.ipetrolifera.SessionDataManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "storedetail")
public class StoreDetail extends Store implements Normalizable, Serializable {

    private static final long serialVersionUID = 3126456679521263525L;

    /**
     * These timeSlots accessors sit above the field they read; only the field carries the XML
     * mapping.
     */
    public TimeSlots getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(TimeSlots timeSlots) {
        this.timeSlots = timeSlots;
    }

    @Element(required = false)
    private String streetType;

    @Element(required = false)
    private String cityFraction;

    @Element(required = false)
    private String province;

    @Element(required = false)
    private String region;

    @Element(required = false)
    private String photo;

    @Element(required = false)
    private Days days;

    @Element(required = false)
    private Services services;

    @Element(required = false)
    private TimeSlots timeSlots;

    @Element(required = false)
    private String state;

    @Element(name = "pricings", required = false)
    private Pricings pricings;

    @Element(required = false)
    private String votes;


    public String getStreetType() {
        return streetType;
    }

    public String getCityFraction() {
        return cityFraction;
    }

    public String getProvince() {
        return province;
    }

    public String getRegion() {
        return region;
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    public void setCityFraction(String cityFraction) {
        this.cityFraction = cityFraction;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegion(String region) {
        this.region = region;
    }


    public Days getDays() {
        return days;
    }

    public void setDays(Days days) {
        this.days = days;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Services getServices() {
        return services;
    }

    public void setServices(Services services) {
        this.services = services;
    }

    /**
     * Requires services to be set and the session's Services to be normalized, since
     * getServiceById reads the index that normalize() fills.
     */
    @Override
    public void normalize() {
        ArrayList<Service> listService = new ArrayList<Service>();
        Services servicesFull = SessionDataManager.getInstance().getServices();
        for (Service service : services.getServices()) {
            // An unknown code adds null here; the Services.normalize() below removes it, so the
            // store lists only catalogued services.
            listService.add(servicesFull.getServiceById(service.getCode()));
        }
        services.setServices(listService);
        // The entries come straight from the session catalog's index, so the HTML decoding done
        // here also rewrites their descriptions in that catalog.
        services.normalize();
    }

    public Pricings getPricings() {
        return pricings;
    }

    public void setPricings(Pricings pricings) {
        this.pricings = pricings;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVotes() {
        return votes;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }
}
