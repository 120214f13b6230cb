// Stand-in for Cling 1.x's Android binding (org.teleal.cling.android, not served): the jUPnP
// configuration of the Android stack. Its transports bind to the address the device's Wi-Fi holds
// (which may be this machine's loopback) and speak HTTP through the JDK instead of Jetty.
package org.teleal.cling.android;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import com.sun.net.httpserver.HttpServer;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.message.Connection;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.AbstractStreamClient;
import org.jupnp.transport.spi.AbstractStreamClientConfiguration;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

   protected final WifiManager wifiManager;

   public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
      super(0, 0, false);
      this.wifiManager = wifiManager;
   }

   /** The Wi-Fi address, or null when the device reports none. */
   protected InetAddress getWifiAddress() {
      WifiInfo info = this.wifiManager == null ? null : this.wifiManager.getConnectionInfo();
      int ip = info == null ? 0 : info.getIpAddress();
      if (ip == 0) {
         return null;
      }
      try {
         return InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
      } catch (IOException e) {
         return null;
      }
   }

   @Override
   protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
      final InetAddress wifiAddress = getWifiAddress();
      return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
         @Override
         protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
            if (wifiAddress == null) {
               return super.isUsableNetworkInterface(iface);
            }
            return iface.isUp() && getInetAddresses(iface).contains(wifiAddress);
         }

         @Override
         protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
            return wifiAddress == null ? super.isUsableAddress(iface, address) : wifiAddress.equals(address);
         }
      };
   }

   @Override
   public StreamClient createStreamClient() {
      return new UrlStreamClient(new AbstractStreamClientConfiguration(getSyncProtocolExecutorService()) {
      });
   }

   @Override
   public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
      return new JdkStreamServer(networkAddressFactory.getStreamListenPort());
   }

   /** Sends UPnP stream requests with HttpURLConnection. */
   static class UrlStreamClient extends AbstractStreamClient<AbstractStreamClientConfiguration, HttpURLConnection> {

      private final AbstractStreamClientConfiguration configuration;

      UrlStreamClient(AbstractStreamClientConfiguration configuration) {
         this.configuration = configuration;
      }

      public AbstractStreamClientConfiguration getConfiguration() {
         return this.configuration;
      }

      public void stop() {
      }

      @Override
      protected HttpURLConnection createRequest(StreamRequestMessage request) {
         try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setRequestMethod(request.getOperation().getHttpMethodName());
            connection.setConnectTimeout(this.configuration.getTimeoutSeconds() * 1000);
            connection.setReadTimeout(this.configuration.getTimeoutSeconds() * 1000);
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
               for (String value : header.getValue()) {
                  connection.addRequestProperty(header.getKey(), value);
               }
            }
            return connection;
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

      @Override
      protected Callable<StreamResponseMessage> createCallable(final StreamRequestMessage request,
            final HttpURLConnection connection) {
         return new Callable<StreamResponseMessage>() {
            public StreamResponseMessage call() throws Exception {
               if (request.hasBody()) {
                  connection.setDoOutput(true);
                  byte[] body = request.getBodyType() == UpnpMessage.BodyType.STRING
                        ? request.getBodyString().getBytes("UTF-8") : request.getBodyBytes();
                  OutputStream out = connection.getOutputStream();
                  out.write(body);
                  out.close();
               }
               int code = connection.getResponseCode();
               StreamResponseMessage response = new StreamResponseMessage(
                     new UpnpResponse(code, connection.getResponseMessage()));
               UpnpHeaders headers = new UpnpHeaders();
               for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                  if (header.getKey() != null) {
                     headers.put(header.getKey(), header.getValue());
                  }
               }
               response.setHeaders(headers);
               InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
               byte[] body = in == null ? new byte[0] : readAll(in);
               if (body.length > 0) {
                  if (response.isContentTypeMissingOrText()) {
                     response.setBodyCharacters(body);
                  } else {
                     response.setBody(UpnpMessage.BodyType.BYTES, body);
                  }
               }
               return response;
            }
         };
      }

      @Override
      protected void abort(HttpURLConnection connection) {
         connection.disconnect();
      }

      @Override
      protected boolean logExecutionException(Throwable t) {
         return false;
      }
   }

   static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1;) {
         out.write(buffer, 0, n);
      }
      in.close();
      return out.toByteArray();
   }

   /** Receives UPnP stream requests with the JDK's HTTP server. */
   static class JdkStreamServer implements StreamServer<StreamServerConfiguration> {

      private final int listenPort;
      private HttpServer server;

      JdkStreamServer(int listenPort) {
         this.listenPort = listenPort;
      }

      public synchronized void init(InetAddress bindAddress, final Router router) throws InitializationException {
         try {
            this.server = HttpServer.create(new InetSocketAddress(bindAddress, this.listenPort), 0);
            this.server.createContext("/", exchange -> router.received(
                  new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
                     @Override
                     protected Connection createConnection() {
                        return new Connection() {
                           public boolean isOpen() {
                              return true;
                           }

                           public InetAddress getRemoteAddress() {
                              return getHttpExchange().getRemoteAddress().getAddress();
                           }

                           public InetAddress getLocalAddress() {
                              return getHttpExchange().getLocalAddress().getAddress();
                           }
                        };
                     }
                  }));
         } catch (IOException e) {
            throw new InitializationException("Could not start the HTTP server on " + bindAddress, e);
         }
      }

      public synchronized int getPort() {
         return this.server.getAddress().getPort();
      }

      public StreamServerConfiguration getConfiguration() {
         return () -> this.listenPort;
      }

      public synchronized void run() {
         this.server.start();
      }

      public synchronized void stop() {
         if (this.server != null) {
            this.server.stop(1);
         }
      }
   }
}
