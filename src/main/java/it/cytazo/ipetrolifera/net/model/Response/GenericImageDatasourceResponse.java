/*
 * Models one data-source reply as a list of Items, each holding an id, title, catid and a list of
 * ExtraFields. The extra fields are read by ExtraFieldDeserializer instead of the default list
 * mapping. getHashMapExtraFields turns that list into a map keyed by alias for lookup. All three
 * classes are Serializable, so the whole tree can be kept or passed on together.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import it.cytazo.ipetrolifera.net.model.ExtraFieldDeserializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Content of one rewards data source: a list of items, each with its own extra fields.
 */
public class GenericImageDatasourceResponse implements Serializable {
    /**
     * Stays null when the reply has no items key. The getter returns it unchanged, so callers must
     * check for null.
     */
    @JsonProperty
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "GenericImageDatasourceResponse{" +
                "items=" + items +
                '}';
    }

    /**
     * One entry of the data source. All its fields are text, the id and category id included.
     */
    public static class Item implements Serializable {
        @JsonProperty
        private String id;
        @JsonProperty
        private String title;
        @JsonProperty
        private String catid;
        /**
         * The JSON key is extra_fields, spelled exactly as the field name, so renaming the field
         * changes the key that is read.
         */
        @JsonProperty
        @JsonDeserialize(using = ExtraFieldDeserializer.class)
        private List<ExtraField> extra_fields;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCatid() {
            return catid;
        }

        public void setCatid(String catid) {
            this.catid = catid;
        }

        public List<ExtraField> getExtra_fields() {
            return extra_fields;
        }

        public void setExtra_fields(List<ExtraField> extra_fields) {
            this.extra_fields = extra_fields;
        }

        /**
         * The extra fields keyed by alias, built from the current list on every call. With a
         * repeated alias the later field wins.
         */
        @JsonIgnore
        public HashMap<String, ExtraField> getHashMapExtraFields() {
            // A new map is built on each call, so changes to it never reach extra_fields. Each
            // call costs one pass over the list.
            HashMap<String, ExtraField> map = new HashMap<String, ExtraField>();
            // With no extra fields the result is an empty map, never null.
            if (extra_fields != null) {
                for (ExtraField extraField : extra_fields) {
                    // A field whose alias is null is stored under the null key, which HashMap
                    // allows. Example: aliases "price", "img", "price" give a map of two keys,
                    // with "price" holding the third field.
                    map.put(extraField.getAlias(), extraField);
                }
            }
            return map;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", catid='" + catid + '\'' +
                    ", extra_fields=" + extra_fields +
                    '}';
        }

        /**
         * One extra field of an item, every property as text. Serializable, since services built
         * from promotions keep these and travel in Bundles.
         */
        public static class ExtraField implements Serializable {
            /**
             * All five properties are plain text, so a numeric id or value must be parsed by the
             * caller.
             */
            @JsonProperty
            private String id;
            @JsonProperty
            private String name;
            @JsonProperty
            private String value;
            @JsonProperty
            private String type;
            /**
             * The key used by getHashMapExtraFields; two fields with the same alias collapse into
             * one entry there.
             */
            @JsonProperty
            private String alias;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getAlias() {
                return alias;
            }

            public void setAlias(String alias) {
                this.alias = alias;
            }

            @Override
            public String toString() {
                return "ExtraField{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", value='" + value + '\'' +
                        ", type='" + type + '\'' +
                        ", alias='" + alias + '\'' +
                        '}';
            }
        }
    }
}
