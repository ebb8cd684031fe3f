/*
 * Maps an element whose text becomes value and whose optional type attribute becomes type.
 */
package it.cytazo.ipetrolifera.net.model.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Title {
    @Attribute(required = false)
    public String type;

    @Text
    public String value;
}
