/*
 * Maps an RSS channel element with Simple XML and, once parsed, groups its items by category.
 * normalize walks each item and each category string on it and appends the item to that category's
 * list in hashMapList. An item with two categories therefore lands in two lists.
 */
package it.cytazo.ipetrolifera.net.model.rss;

import it.cytazo.ipetrolifera.net.model.Normalizable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Channel implements Normalizable {
    @Element(required = false)
    public String title;

    @Element(required = false)
    public String link;

    @ElementList(inline = true, required = false)
    public ArrayList<Item> items;

    /**
     * Filled only by normalize. Each call appends to the existing lists again rather than
     * rebuilding them.
     */
    public HashMap<String, ArrayList<Item>> hashMapList = new HashMap<>();

    public Channel (){
        items = new ArrayList<>();
    }


    @Override
    public void normalize() {
        for (Item item : items) {
            List<String> categoryList = item.category;
            for(String categoryItem : categoryList) {
                if (hashMapList.containsKey(categoryItem)){
                    ArrayList<Item> arrayItem = hashMapList.get(categoryItem);
                    arrayItem.add(item);
                    hashMapList.put(categoryItem, arrayItem);
                } else {
                    ArrayList<Item> arrayItem = new ArrayList<>();
                    arrayItem.add(item);
                    hashMapList.put(categoryItem, arrayItem);
                }
            }
        }
    }
}
