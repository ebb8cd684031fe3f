/*
 * Holds the service list read from XML and, through normalize(), builds views of it. Nulls are
 * dropped and descriptions turned from HTML to text, then the list is sorted by numeric display
 * order, indexed by code and split by type into product and service lists. Last, a group map is
 * filled from a copy sorted by group. The steps must run in that order, and the derived
 * collections, which carry no XML annotation, are empty or stale until normalize() runs again
 * after setServices.
 */
package it.cytazo.ipetrolifera.net.model;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Services implements Normalizable, Serializable {

    private static final long serialVersionUID = 1L;

    @ElementList(inline = true, required = false, type = Service.class)
    private List<Service> services = new ArrayList<Service>();

    /**
     * The getters below return these live collections, not copies, so a caller's changes persist
     * until the next normalize() clears them.
     */
    private Map<String, List<Service>> servicesMapByGroup = new HashMap<String, List<Service>>();
    private List<Service> servicesByGroup = new ArrayList<Service>();
    private List<Service> productServices = new LinkedList<Service>();
    private List<Service> serviceServices = new LinkedList<Service>();
    private Map<String, Service> serviceById = new HashMap<String, Service>();

    public Map<String, List<Service>> getServicesOrderByGroup() {
        return servicesMapByGroup;

    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public List<Service> getServices() {
        return services;
    }

    public List<Service> getProductServices() {
        return productServices;
    }

    public List<Service> getServiceServices() {
        return serviceServices;
    }

    /**
     * Returns null for an unknown code, and for every code before normalize() has filled the
     * index.
     */
    public Service getServiceById(String id) {
        return serviceById.get(id);
    }

    @Override
    public void normalize() {

        // Must come first: the later steps call methods on each element and would fail on a null
        // entry.
        filterNullItem();

        // Reset strutture dati
        clearStructure();

        // Ordinamento per display order
        sortedByDisplayOrder();

        // Popolamento strutture dati
        addInfo();

        // Ordinamento per group
        sortedByGroup();

    }

    private void filterNullItem(){
        ArrayList<Service> servicesTemp = new ArrayList<Service>();
        for(Service serviceTemp : services){
            if(serviceTemp != null){
                // Each call turns the description into the plain text of its HTML, so a second
                // normalize() decodes it again. A service sent without one keeps none.
                if (serviceTemp.getDescription() != null)
                    serviceTemp.setDescription(Html.fromHtml(serviceTemp.getDescription()).toString());
                servicesTemp.add(serviceTemp);
            }
        }
        // The filtered copy replaces the field, so the list given to setServices keeps its own
        // order and null entries.
        services = servicesTemp;
    }

    /**
     * Without this, a second normalize() would append every service again to the lists and the
     * group map.
     */
    private void clearStructure() {
        serviceById.clear();
        productServices.clear();
        serviceServices.clear();

        servicesByGroup.clear();
        servicesMapByGroup.clear();
    }

    private void addInfo() {

        for (Service service : services) {
            // Two services with the same code leave the later one in display order in the index.
            serviceById.put(service.getCode(), service);

            // Comparing from the constant side makes a null type fall through; a type other than
            // these two lands only in the index.
            if ("PRODOTTO".equals(service.getType())) {
                productServices.add(service);
            } else if ("SERVIZIO".equals(service.getType())) {
                serviceServices.add(service);
            }

        }
    }

    private void sortedByDisplayOrder() {
        Collections.sort(services, new Comparator<Service>() {
            @Override
            public int compare(Service service1, Service service2) {
                int ret = 0;
                try {
                    String displayOrderService1 = service1.getDisplayOrder();
                    String displayOrderService2 = service2.getDisplayOrder();
                    // Numbers compare as numbers: "2" sorts before "10", where a string comparison
                    // would put "10" first. A missing or non-numeric value makes the pair compare
                    // equal.
                    int OrderIntService1 = Integer.parseInt(displayOrderService1);
                    int OrderIntService2 = Integer.parseInt(displayOrderService2);
                    if (OrderIntService1 < OrderIntService2) {
                        ret = -1;
                    } else if (OrderIntService2 < OrderIntService1) {
                        ret = 1;
                    }
                } catch (Exception e) {
					/*il valore di ritorno e gia inizializzato
					 * se va in eccezione ret rimanendo 0 non ordinanterà */
                }
                return ret;
            }
        });
    }

    private void sortedByGroup() {
        for (Service serviceTemp : services) {
            if (serviceTemp != null) {
                servicesByGroup.add(serviceTemp);
            }
        }

        // Collections.sort is stable, so services in the same group keep the display order set
        // earlier; a null group makes the pair compare equal.
        Collections.sort(servicesByGroup, new Comparator<Service>() {
            @Override
            public int compare(Service service1, Service service2) {
                int ret = 0;
                try {
                    String groupService1 = service1.getGroup();
                    String groupService2 = service2.getGroup();
                    ret = groupService1.compareTo(groupService2);
                } catch (Exception e) {
					/*il valore di ritorno e gia inizializzato
					 * se va in eccezione ret rimanendo 0 non ordinanterà */
                }
                return ret;
            }
        });
        //Codici da non mettere
        for (Service service : servicesByGroup) {
            String code = service.getCode();
            // Codes "020" and "021" are left out of the group map only; they stay in the index and
            // the type lists.
            if(!code.equals("020") && !code.equals("021")){
                List<Service> tempServices = new ArrayList<Service>();
                if (servicesMapByGroup.containsKey(service.getGroup())) {
                    tempServices = servicesMapByGroup.get(service.getGroup());
                }
                tempServices.add(service);
                // Putting back the same list is harmless; the HashMap does not keep the group sort
                // among its keys, only within each list.
                servicesMapByGroup.put(service.getGroup(), tempServices);

            }
        }
    }

}
