package app.filetask;

/**
 * A server taking its peers' connections from an acceptor.
 */
public class AcceptorServer implements Server {

    final ConnectionAcceptor acceptor;
    final DefaultProtocol protocol;

    public AcceptorServer(ConnectionAcceptor acceptor, DefaultProtocol protocol) {
        this.acceptor = acceptor;
        this.protocol = protocol;
    }
}
