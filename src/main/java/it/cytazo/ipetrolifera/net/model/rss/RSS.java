/*
 * Root of a parsed RSS document: holds the required version attribute and an optional channel, and
 * declares the slash namespace prefix used during parsing.
 */
package it.cytazo.ipetrolifera.net.model.rss;

import it.cytazo.ipetrolifera.net.model.Normalizable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://purl.org/rss/1.0/modules/slash/", prefix = "slash")
@Root
public class RSS implements Normalizable {

    @Attribute
    private String version;
    @Element(required = false)
    public Channel channel;

    public Channel getChannel() {
        return channel;
    }

    /**
     * Hands the work to the channel, which groups its items by category; it needs a channel to be
     * present.
     */
    @Override
    public void normalize() {
        this.channel.normalize();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
