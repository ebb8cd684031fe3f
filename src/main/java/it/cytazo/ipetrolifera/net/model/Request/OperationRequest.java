package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Header sent as "request" in every loyalty call: the channel, the client version and an id for
 * the call. GenericRequest fills all three.
 */
public class OperationRequest {

    @JsonProperty
    private String channel;

    @JsonProperty
    private String clientVersion;

    @JsonProperty
    private String requestId;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
