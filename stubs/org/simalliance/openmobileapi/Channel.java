// Stands in for the SIMalliance Open Mobile API channel (org.simalliance.openmobileapi.Channel), a device library: APDUs go to the stand-in secure element.
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {

    private final Session session;
    private final boolean basic;
    private boolean closed;

    Channel(Session session, boolean basic) {
        this.session = session;
        this.basic = basic;
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (closed) {
            throw new IllegalStateException("channel closed");
        }
        return SecureElement.get().process(command);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
