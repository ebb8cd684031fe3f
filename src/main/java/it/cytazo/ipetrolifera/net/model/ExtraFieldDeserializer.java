/*
 * Turns a JSON node into a list of ExtraField values for Jackson, copying the name, id, value,
 * type and alias keys of each child as text.
 */
package it.cytazo.ipetrolifera.net.model;

import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class ExtraFieldDeserializer extends JsonDeserializer<List<GenericImageDatasourceResponse.Item.ExtraField>> {
    @Override
    public List<GenericImageDatasourceResponse.Item.ExtraField> deserialize(JsonParser jsonParser,
                                                                            DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        // Reads the whole subtree at once. Iterating the resulting node walks an array's elements,
        // or an object's values, in document order, so an empty array yields an empty list, not
        // null.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        Iterator<JsonNode> objectIterator = node.iterator();
        List<GenericImageDatasourceResponse.Item.ExtraField> extraFields = new ArrayList<GenericImageDatasourceResponse.Item.ExtraField>();
        JsonNode fieldNode;
        GenericImageDatasourceResponse.Item.ExtraField extra;

        while (objectIterator.hasNext()) {
            fieldNode = objectIterator.next();
            extra = new GenericImageDatasourceResponse.Item.ExtraField();
            // Every child needs all five keys, because get returns null for a missing key and the
            // asText call on it then throws. Numbers and booleans come back in their text form.
            extra.setName(fieldNode.get("name").asText());
            extra.setId(fieldNode.get("id").asText());
            extra.setValue(fieldNode.get("value").asText());
            extra.setType(fieldNode.get("type").asText());
            extra.setAlias(fieldNode.get("alias").asText());

            extraFields.add(extra);
        }

        return extraFields;
    }
}
