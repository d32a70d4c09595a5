// Stands in for the SIMalliance Open Mobile API session (org.simalliance.openmobileapi.Session), a device library.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Session {

    private final Reader reader;
    private final List<Channel> channels = new ArrayList<>();
    private boolean closed;

    Session(Reader reader) {
        this.reader = reader;
    }

    public Channel openLogicalChannel(byte[] aid) throws IOException {
        return open(aid, false);
    }

    public Channel openBasicChannel(byte[] aid) throws IOException {
        return open(aid, true);
    }

    private Channel open(byte[] aid, boolean basic) throws IOException {
        // A closed session gives an IOException in this stub, whereas the Open Mobile API throws
        // an IllegalStateException.
        if (closed) {
            throw new IOException("session closed");
        }
        if (!SecureElement.get().select(aid)) {
            throw new java.util.NoSuchElementException("applet not found");
        }
        Channel channel = new Channel(this, basic);
        channels.add(channel);
        return channel;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        for (Channel channel : channels) {
            channel.close();
        }
        channels.clear();
        closed = true;
    }
}
