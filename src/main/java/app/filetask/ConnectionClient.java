package app.filetask;

/**
 * A client over one established connection.
 */
public class ConnectionClient implements Client {

    final Connection connection;
    final DefaultProtocol protocol;

    public ConnectionClient(Connection connection, DefaultProtocol protocol) {
        this.connection = connection;
        this.protocol = protocol;
    }
}
