/*
 * Registers the Jingle IQ provider once per process. It also makes each connection created
 * afterwards advertise the Jingle namespace through service discovery.
 */
package unnamed;

import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQProvider;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

public class JingleProviderRegistrar {
    /**
     * Read and set only inside the synchronized register, so concurrent calls cannot register
     * twice.
     */
    private static boolean registered = false;

    public static final synchronized void register() {
        if(registered) return ;

        registered = true;
        ProviderManager.getInstance().addIQProvider(
            "jingle", 
            "urn:xmpp:jingle:1",
            new JingleIQProvider());
        // Only connections created after register get the feature added.
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public synchronized void connectionCreated(Connection connection) {
                if (!ServiceDiscoveryManager.getInstanceFor(connection).includesFeature("urn:xmpp:jingle:1"))
                    ServiceDiscoveryManager.getInstanceFor(connection).addFeature("urn:xmpp:jingle:1");
            }
        });
    }
}
