/*
 * Maps a media element with optional url and medium attributes and a required nested title
 * element.
 */
package it.cytazo.ipetrolifera.net.model.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Content {
    @Attribute(required = false)
    public String url;

    @Attribute(required = false)
    public String medium;

    @Element
    public Title title;
}
