package it.cytazo.ipetrolifera.net.model.rss;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One feed item. Only its categories are mapped; an item may have several, each one a category
 * element directly under item.
 */
@Root(name = "item", strict = false)
public class Item {

    @ElementList(entry = "category", inline = true, required = false)
    public List<String> category = new ArrayList<String>();
}
